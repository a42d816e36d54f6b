// Stand-in for com.example.base.BaseActivity, the base of the time-picker sample screen
// (activity/MainActivity). The caller uses only plain Activity members.
package com.example.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
