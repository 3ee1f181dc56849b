package com.pelbeno.siiopa.activity;

public abstract class SimpleViewActivity extends BaseViewActivity {
}
