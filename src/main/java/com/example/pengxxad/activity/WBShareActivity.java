/*
 * Adds nothing; all callback handling comes from the inherited WBShareCallBackActivity.
 */
package com.example.pengxxad.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
