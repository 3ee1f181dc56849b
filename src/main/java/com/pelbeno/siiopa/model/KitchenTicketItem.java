package com.pelbeno.siiopa.model;

public class KitchenTicketItem {
}
