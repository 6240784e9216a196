package app.model;

/** An order the game has paid for or started; state 0 pending, 1 delivered, 2 failed. */
public class OrderData {
    public String orderId;
    public String goodsName;
    public String message;
    public float amount;
    public String time;
    public int state;
    /** The pay-point id. */
    public int payExtra;
}
