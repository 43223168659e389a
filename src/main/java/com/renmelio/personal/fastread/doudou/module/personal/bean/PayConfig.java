package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 充值信息
 */
public class PayConfig {
    /**
     * Numeric fields arrive as strings and are parsed by the adapter and the dialogs. total_fee
     * and line_price are in fen, while pay_fee is shown directly as yuan. A pay_day of "-1" means
     * permanent no-ad.
     */
    public String app_name;//	否	string	应用名称
    public String public_url;//	否	string	公众号的二维码链接，不保存图片地址
    public String app_type;//	否	int	1安卓应用2苹果应用3网站
    public String pay_type;//	否	int	1余额2支付宝3微信
    public String pay_method;//	否	string	1AndroidSDK2H5
    public String app_id;//	否	int	应用id
    public String pay_day;//	否	int	赠送相应天数
    public String give_fee;//	否	int	赠送金额
    public String pay_fee;//	否	int	付款金额
    public String virtual_currency_give;//	否	int	赠送虚拟币
    public String pay_rate;//	否	string	支付虚拟币比例（1人民币充值等于5金币）
    public String description;//	否	string	描述
    public String img_url;//	否	string	图片地址
    public String createtime;//	否	int	创建时间
    public String edittime;//	否	int	编辑时间
    public String id;//	    否	int	支付配置id
    public String is_first;//	否	int	1个人中心首充配置, 包月不返回
    public String multiple;//	    否	int	活动充值的倍数
    public String total_fee;//	否	int	优惠后的价格 单位分
    public String line_price;//	否	int	原价 单位分

    public String coin; //金币字段
    public String is_first_pay;//是否首次充值,1是 0否
}
