/*
 * Scanner capture screen that MainActivity passes to setCaptureActivity.
 */
package com.fentario.ixeventos;

import com.journeyapps.barcodescanner.CaptureActivity;

public class PortraitActivity extends CaptureActivity {

}
