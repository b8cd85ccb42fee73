/*
 * Carries one selected string in a public field set by the constructor.
 */
package cn.melbezo.pinche.utils.actions;

/**
 * 列表选择结果，经 Otto 总线发给 SelectListActivity
 */
public class SelectEvent {
    public String content;

    public SelectEvent(String content) {
        this.content = content;
    }
}
