package com.valnovio.impp.business.game;

/**********************************************************************
 * @ClassName: GameOrder
 * @Description: 用于提交订单的数据，提交到service请求处理
 *********************************************************************/

public class GameOrder {
	private GameCategory category; // 种类代码和名称
	private GameProduct product; // 产品名称、价格
	private Region region; // 分区
	private Server server; // 服务器

	private String account; // 账号 QQ号码，魔兽世界战网邮箱账号
	private String gameAccount; // 游戏账号魔兽世界
	private String contact; // 联系方式
	private String remark; // 备注

	/**
	 * Leaves every field null.
	 */
	public GameOrder(){
		
	}
	
	/**
	 * Ids are always 0, and region and server are wrapped with empty names. discountprice becomes
	 * the product price as callers pass it, e.g. 500 for a 5 QQ order.
	 */
	public GameOrder(String categoryCode, String categoryName, String productCode,
            String productName, long discountprice,int regionCode,int serverCode, String account,
            String gameAccount, String contact, String remark) {
		this.category = new GameCategory(0, categoryCode,categoryName);

		this.product = new GameProduct(0,  productCode, productName,discountprice);

		this.region = new Region(0, regionCode, "", "", null);

		this.server= new Server(0, serverCode, "", "");
		
		this.account = account;
		this.gameAccount = gameAccount;
		this.contact = contact;
		this.remark = remark;
	}

	public GameCategory getCategory() {
		return category;
	}

	public GameProduct getProduct() {
		return product;
	}

	public Region getRegion() {
		return region;
	}

	public Server getServer() {
		return server;
	}

	public String getAccount() {
		return account;
	}

	public String getGameAccount() {
		return gameAccount;
	}

	public String getContact() {
		return contact;
	}

	public String getRemark() {
		return remark;
	}

}
