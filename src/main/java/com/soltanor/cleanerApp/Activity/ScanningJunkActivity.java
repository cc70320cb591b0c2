package com.soltanor.cleanerApp.Activity;

public class ScanningJunkActivity extends android.support.v7.app.AppCompatActivity {
}
