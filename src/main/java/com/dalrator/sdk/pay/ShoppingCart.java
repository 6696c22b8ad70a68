package com.dalrator.sdk.pay;

public class ShoppingCart {

}
