package com.zennovan.locker.custom;

import com.zennovan.locker.activity.FullscreenActivity;

/**
 * Records a pattern password.
 */
public class PatternPasswordActivity extends FullscreenActivity {
}
