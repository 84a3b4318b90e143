/*
 * Models an order parsed from JSON in one of two shapes: a Header with order-level payment and
 * shipping fields plus its own Detail lines, or a list of DetailGroup entries, each with sender,
 * receiver, shipping cost and Detail lines. Parsing runs top down: parseJSONArray builds one Order
 * per array element, the constructor picks the shape by flag, and each nested class parses its own
 * part, so one missing required key aborts the whole list with JSONException. Totals are not
 * stored but computed on each call from the detail groups.
 */
package com.velmetec.LM.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {
	/**
	 * Set only for header-shaped orders or through setHeader; null otherwise.
	 */
	private Header header;
	/**
	 * Set only when the constructor gets a flag other than FLAG_HEADER; stays null for header
	 * orders and after the no-argument constructor.
	 */
	private List<DetailGroup> detailGroup;

	/**
	 * Adds each group's shipping cost; an empty group list gives 0. It needs detailGroup, so
	 * calling it on a header order throws NullPointerException.
	 */
	public int getTotalOngkir(){
		int total=0;
		for (DetailGroup temp : detailGroup) {
			total+=temp.getOngkir();
		}
		return total;
	}

	/**
	 * Builds orders in array order; the first element that fails to parse throws, and no partial
	 * list is returned.
	 */
	public static List<Order> parseJSONArray(JSONArray jsonArray,int flag) throws JSONException{
		ArrayList<Order> ret = new ArrayList<Order>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ret.add(new Order(jsonArray.getJSONObject(i), flag));
		}
		return ret;
	}

	/**
	 * Exactly one of header or detailGroup gets filled, never both. FLAG_HEADER reads the object
	 * itself as a header, while any other value reads its nested "data" array.
	 */
	public Order(JSONObject jsonObject,int flag) throws JSONException {
		if(flag==GetOrderResponse.FLAG_HEADER)
			header = new Header(jsonObject);
		else
			detailGroup = DetailGroup.parseJSONArray(jsonObject.getJSONArray("data"));
	}

	/**
	 * Leaves both header and detailGroup null; the header can then be filled through setHeader.
	 */
	public Order(){

	}

	public void setHeader(Header header){this.header = header;}

	public int getTotalPrice(){
		int price=0;
		for (DetailGroup detail:detailGroup){
			price+=detail.getSubTotal();
		}
		return price;
	}

	public Header getHeader(){
		return header;
	}

	public List<DetailGroup> getDetailGroup() {
		return detailGroup;
	}

	/**
	 * One shipment within an order, with its own sender, receiver, address, shipping cost and
	 * product lines.
	 */
	public static class DetailGroup implements Serializable {
		public static final String TYPE_NON_DS = "NON-DS";
		public static final String TYPE_DS = "DS";
		private int orderDetailGroupId;
		private int ongkir;
		private String senderName;
		private String senderPhone;
		private String receiverName;
		private String receiverPhone;
		private String orderType;
		private String shippingAddress;
		private List<Detail> details;


		public static List<DetailGroup> parseJSONArray(JSONArray jsonArray) throws JSONException{
			ArrayList<DetailGroup> ret = new ArrayList<DetailGroup>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ret.add(new DetailGroup(jsonArray.getJSONObject(i)));
			}
			return ret;
		}

		/**
		 * Every key read here is required, OrderDetail included, so any one missing throws
		 * JSONException.
		 */
		public DetailGroup(JSONObject jsonObject) throws JSONException{
			orderDetailGroupId = jsonObject.getInt("OrderDetailGroupID");
			ongkir = jsonObject.getInt("Ongkir");
			senderName = jsonObject.getString("SenderName");
			senderPhone = jsonObject.getString("SenderPhone");
			receiverName = jsonObject.getString("ReceiverName");
			receiverPhone = jsonObject.getString("ReceiverPhone");
			orderType = jsonObject.getString("OrderType");
			shippingAddress = jsonObject.getString("ShippingAddress");
			details = Detail.parseJSONArray(jsonObject.getJSONArray("OrderDetail"));
		}

		public List<Detail> getDetails() {
			return details;
		}

		public int getOrderDetailGroupId() {
			return orderDetailGroupId;
		}

		public int getOngkir() {
			return ongkir;
		}

		public String getSenderName() {
			return senderName;
		}

		public String getSenderPhone() {
			return senderPhone;
		}

		public String getReceiverName() {
			return receiverName;
		}

		public String getReceiverPhone() {
			return receiverPhone;
		}

		public String getOrderType() {
			return orderType;
		}

		public String getShippingAddress() {
			return shippingAddress;
		}

		/**
		 * Line totals plus this group's ongkir; for example, ongkir 8000 with one line of 3 ×
		 * 12000 gives 44000.
		 */
		public int getSubTotal(){
			int price=0;
			for(Detail detail : details){
				price+=detail.getSubTotal();
			}
			return ongkir+price;
		}

		/**
		 * Exact, case-sensitive match on "DS"; "NON-DS", an empty type or any other value gives
		 * false.
		 */
		public boolean isDS(){
			return TYPE_DS.equals(orderType);
		}

	}

	/**
	 * One product line of an order, with quantity, unit price, color and weight.
	 */
	public static class Detail implements Serializable {
		private int orderDetailId;
		private int productId;
		private int orderQuantity;
		private int productPrice;
		private String orderColor;
		private String clientComment;
		private String productName;
		private String productDescription;
		private int weight;

		/**
		 * Not read from JSON; starts false and changes only through setSelected.
		 */
		private boolean selected;

		public static List<Detail> parseJSONArray(JSONArray jsonArray) throws JSONException{
			ArrayList<Detail> ret = new ArrayList<Detail>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ret.add(new Detail(jsonArray.getJSONObject(i)));
			}
			return ret;
		}

		/**
		 * The ids, weight, comment and description are optional and fall back to 0 or an empty
		 * string; color, quantity, name and price are required and throw JSONException when
		 * missing.
		 */
		public Detail(JSONObject jsonObject) throws JSONException{
			orderDetailId = jsonObject.optInt("OrderDetailID");
			productId = jsonObject.optInt("ProductID");
			weight = jsonObject.optInt("ProductWeight");
			orderColor = jsonObject.getString("OrderColor");
			orderQuantity = jsonObject.getInt("OrderQuantity");
			clientComment = jsonObject.optString("ClientComment");
			productName = jsonObject.getString("ProductName");
			productDescription = jsonObject.optString("ProductDescription");
			productPrice = jsonObject.getInt("ProductPrice");
		}

		public Detail(){

		}
		public void setSelected(boolean selected){this.selected=selected;}

		public boolean isSelected() {
			return selected;
		}

		public void setOrderDetailId(int orderDetailId) {
			this.orderDetailId = orderDetailId;
		}

		public void setOrderQuantity(int orderQuantity) {
			this.orderQuantity = orderQuantity;
		}

		public void setOrderColor(String orderColor) {
			this.orderColor = orderColor;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setProductPrice(int productPrice) {
			this.productPrice = productPrice;
		}

		public int getOrderDetailId() {
			return orderDetailId;
		}

		public int getProductId() {
			return productId;
		}

		public int getOrderQuantity() {
			return orderQuantity;
		}

		public int getProductPrice() {
			return productPrice;
		}

		public String getOrderColor() {
			return orderColor;
		}

		public String getClientComment() {
			return clientComment;
		}

		public String getProductName() {
			return productName;
		}

		public String getProductDescription() {
			return productDescription;
		}

		/**
		 * Quantity times unit price in int arithmetic, without any shipping cost.
		 */
		public int getSubTotal(){
			return orderQuantity*productPrice;
		}

		public int getWeight(){
			return weight;
		}

		public void setWeight(int weight){
			this.weight = weight;
		}

		/**
		 * Below 1000 the weight prints in grams, otherwise as float kilograms: 750 gives "750
		 * gram", 1500 gives "1.5 kg" and 1000 gives "1.0 kg".
		 */
		public String getWeightString(){
			return (weight<1000?weight+" gram":weight/1000f+" kg");
		}
	}

	/**
	 * Order-level data for header-shaped orders: date, shipping, transfer and admin fields, plus
	 * the order's Detail lines.
	 */
	public static class Header implements Serializable {
		private int orderId;
		private String orderDate;
		private int ongkir;
		private String resi;
		private int isConfirm;
		private String transferBank;
		private int transferAmount;
		private String transferName;
		private String transferDate;
		private String shippingMethod;
		private String adminComment;
		private int isPaid;
		/**
		 * total and quantityTotal are not read from JSON; they stay 0 until setTotal or
		 * setQuantityTotal is called.
		 */
		private int total;
		private int quantityTotal;

		private int orderDetailGroupId;
		private List<Detail> details;

		public int getIsPaid(){return isPaid;}

		public int getTotal(){
			return total;
		}

		public int getQuantityTotal(){
			return quantityTotal;
		}

		public List<Detail> getDetails(){
			return details;
		}

		public Header(){

		}

		/**
		 * Every key here is required, OrderDetail included; unlike Detail, none use opt defaults.
		 */
		public Header(JSONObject jsonObject) throws JSONException{
			orderId = jsonObject.getInt("OrderID");
			orderDate = jsonObject.getString("OrderDate");
			ongkir = jsonObject.getInt("Ongkir");
			resi = jsonObject.getString("Resi");
			isConfirm = jsonObject.getInt("isConfirm");
			transferBank = jsonObject.getString("TransferBank");
			transferAmount = jsonObject.getInt("TransferAmount");
			transferName = jsonObject.getString("TransferName");
			transferDate = jsonObject.getString("TransferDate");
			shippingMethod = jsonObject.getString("ShippingMethod");
			adminComment = jsonObject.getString("AdminComment");
			isPaid = jsonObject.getInt("isPaid");

			details = Detail.parseJSONArray(jsonObject.getJSONArray("OrderDetail"));
		}

		public int getOrderDetailGroupId() {
			return orderDetailGroupId;
		}
		public int getOrderId() {
			return orderId;
		}

		public int getOngkir() {
			return ongkir;
		}

		/**
		 * True only when isConfirm is exactly 1; 0 or any other value counts as not confirmed.
		 */
		public boolean isConfirm() {
			return isConfirm==1;
		}

		public int getTransferAmount() {
			return transferAmount;
		}

		public int getIsConfirm(){
			return isConfirm;
		}

		/**
		 * Same rule as isConfirm: only the value 1 means paid.
		 */
		public boolean isPaid(){
			return isPaid==1;
		}

		public String getOrderDate() {
			return orderDate;
		}

		public String getResi() {
			return resi;
		}

		public String getTransferBank() {
			return transferBank;
		}

		public String getTransferName() {
			return transferName;
		}

		public String getTransferDate() {
			return transferDate;
		}

		public String getShippingMethod() {
			return shippingMethod;
		}

		public String getAdminComment() {
			return adminComment;
		}

		public void setTransferAmount(int transferAmount) {
			this.transferAmount = transferAmount;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public void setQuantityTotal(int quantityTotal) {
			this.quantityTotal = quantityTotal;
		}

		public void setShippingMethod(String shippingMethod) {
			this.shippingMethod = shippingMethod;
		}

		public void setTransferBank(String transferBank) {
			this.transferBank = transferBank;
		}

		public void setTransferName(String transferName) {
			this.transferName = transferName;
		}

		public void setTransferDate(String transferDate) {
			this.transferDate = transferDate;
		}

		public void setDetails(List<Detail> details) {
			this.details = details;
		}

		public void setOngkir(int ongkir) {
			this.ongkir = ongkir;
		}

		public void setOrderDate(String orderDate) {
			this.orderDate = orderDate;
		}

		public void setResi(String resi) {
			this.resi = resi;
		}

		public void setIsConfirm(int isConfirm) {
			this.isConfirm = isConfirm;
		}

		public void setIsPaid(int isPaid) {
			this.isPaid = isPaid;
		}

		public void setAdminComment(String adminComment) {
			this.adminComment = adminComment;
		}

		public void setOrderId(int orderId){
			this.orderId = orderId;
		}
	}
}
