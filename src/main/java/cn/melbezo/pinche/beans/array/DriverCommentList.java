package cn.melbezo.pinche.beans.array;

/**
 * 司机评论列表
 */
public class DriverCommentList {

}
