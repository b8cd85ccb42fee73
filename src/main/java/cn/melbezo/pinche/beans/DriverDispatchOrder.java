package cn.melbezo.pinche.beans;

/**
 * Fields prefixed o or op describe the other party's side of the match, per their comments;
 * unprefixed fields are the driver's own route.
 */
public class DriverDispatchOrder {
	public	long	routeId;	//	long	路线id
	public	String 	scheduledTime 	;	//	string	预计出发时间
	public	String 	beginAddress 	;	//	string	起点地址
	/**
	 * The trailing comments say float, but these fields are doubles and keep double precision.
	 */
	public	double 	beginLatitude 	;	//	float	起点纬度
	public	double 	beginLongitude;	 	//	float	起点经度
	public	String 	endAddress  ;	//	string	终点地址
	public	double 	endLatitude 	;	//	float	终点纬度
	public	double 	endLongitude ;	 	//	float	终点经度
	public	double 	totalDistance ; 	//	float	总里程
	public	double 	routeDistance;	 	//	float	拼成里程
	/**
	 * Only codes 0 to 3 carry a meaning, per the comment; this class does not reject other values.
	 */
	public	int 	routeType 	;	//	int	路程类型	0:单程；1：同起点；2：同终点；3：同起点同终点
	public	double	beginDistance	;	//	float	起点里程
	public	double 	endDistance 	;	//	float	终点里程
	public	long 	driverId	 ;	//	long	司机（自己）id
	/**
	 * The listed codes are 1 and 2, so the default 0 means the field was never set.
	 */
	public	short 	status 	 ;	//	short	订单状态	1:已进行；2：已取消
	public	short 	isIgnore	 ;	//	short	是否忽略订单	0：否；1：是
	public	double 	subsidyAmount	;	//	float	补助金额
	public	long 	opassengerId 	 ;	//	long	对方乘客id
	public	String 	opassengerName ;		//	string	对方乘客昵称
	public	String 	opassengerAvatar 	;	//	string	对方乘客头像
	/**
	 * This is a short, though the comment says int. The codes here are 1 and 2, while
	 * Order.driverSex documents 0 and 1.
	 */
	public	short 	opassengerSex 	;	//	int	对方乘客性别1=男，2=女
	public	String 	opassengerCareer	;	//	string	对方乘客职业
	public	long 	odriverId 	 ;	//	long	对方司机id
	public	String 	odriverName  ;	//	string	对方司机昵称
	public	String 	odriverAvatar 	;	//	string	对方司机头像
	public	short 	odriverSex 	;	//	int	对方司机性别1=男，2=女
	public	String 	omessage 	;	//	string	对方留言
	public	boolean oacceptCarpool; 	//	bool	对方是否拼车
	public	double 	ocarpoolAmount 	;	//	float	对方拼车分摊金额
	public	boolean oisDisabled ;		//	bool	对方是否残疾人
	public	boolean oisGravida  ;	//	bool	对方是否孕妇
	/**
	 * This holds the other party's order id, per its comment.
	 */
	public	String 	orderId	
;	//	string	对方订单id
	public	double 	ospecialAmount 	;	//	float	对方专车费
	public	double 	otaxiAmount	;	//	float	对方打车费
	public	int 	oprouteType 	;	//	int	对方订单路程类型
	public	double 	osubsidyAmount	;	//	float	对方补助金额
	public	String 	opbeginAddress 	;	//	string	对方订单起点地址
	public	double 	opbeginLatitude ;		//	float	对方订单起点纬度
	public	double 	opbeginLongitude 	;	//	float	对方订单起点经度
	public	String 	opscheduledTime	;	//	string	对方订单预计出发时间
	public	String 	opendAddress 	;	//	string	对方订单终点地址
	public	double 	opendLatitude 	;	//	float	对方订单终点纬度
	public	double 	opendLongitude 	;	//	float	对方订单终点经度
	public	short 	orderStatus	;	//	short	对方订单订单状态
	public	double 	obeginDistance 	;	//	float	对方起点里程
	public	double 	oendDistance 	;	//	float	对方终点里程
	public	double 	oprouteDistance 	;	//	float	对方拼成里程
	public	double 	ototalDistance 	;	//	float	对方总里程
	public	double 	odetourDistance ;		//	float	对方绕路里程
	public	double 	detourDistance	;	//	float	绕路里程
}
