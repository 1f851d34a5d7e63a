/*
 * Empty base activity, so template screens inherit support-library FragmentActivity features.
 */
package com.welvivan.lib.templete;

import android.support.v4.app.FragmentActivity;

public class LTActivity extends FragmentActivity {
}
