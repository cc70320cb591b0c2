package com.soltanor.cleanerApp.Activity;

public class WhiteListActivity extends android.support.v7.app.AppCompatActivity {
}
