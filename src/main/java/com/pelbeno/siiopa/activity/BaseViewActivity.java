package com.pelbeno.siiopa.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseViewActivity extends AppCompatActivity {
}
