package com.mellano.voicerec;

import com.android.vending.licensing.ApplicationErrorCode;
import com.android.vending.licensing.LicenseCheckerCallback;

//****************************************************
//Class: LicenseCallback
//Receives the results of the license check.
//****************************************************
class LicenseCallback implements LicenseCheckerCallback {

    LicenseCallback(ActivityMain activity) {
        this.activity = activity;
    }

    /**
     * Passes license code "2" to the activity and updates
     * the stored license time.
     */	
	@Override
	public void a() {
		
		FormatUtils.trace();
		
		// Nothing is reported once the activity is finishing.
		if (activity.isFinishing()) return;
		
    	ActivityMain.handleLicenseCode(activity, "2");
        
        // The stored time is updated only after the code is passed on, and only when settings
        // exist.
        if (activity.settings != null)
            activity.settings.markLicenseChecked();
        
	}

    /**
     * Passes license code "0" to the activity once the
     * stored license time is more than a week old.
     */	
	@Override
	public void b() {
		
		FormatUtils.trace();
		
		if (activity.isFinishing()) return;
		
        long license;
        long current;
        long period;

        // Defaults to now, so without settings the period is 0 and code "0" is never sent.
        license = System.currentTimeMillis();

        if (activity.settings != null) {
            license = activity.settings.getLastLicenseCheck();
        }

        // 604800000 ms = 7 × 24 × 3600 × 1000, one week.
        current = System.currentTimeMillis();
        period = current - license;

        // check the time
        // since license was stored

         if (period > 604800000) {

            // period of one week expired

            ActivityMain.handleLicenseCode(activity, "0");
            // Cleared only after the week has passed. Inside the week, this callback changes
            // nothing.
            ActivityMain.licenseValid = false;

        }
				
	}

	@Override
	public void applicationError(ApplicationErrorCode code) {

		FormatUtils.trace();

		if (activity.isFinishing()) return;

    	String message;

        // The error code's text is passed on in place of a license code.
        message = String.format("Application error: %1$s", code);
        ActivityMain.handleLicenseCode(activity, message);
		
	}	
	
    /** handle to the activity creating this callback */
    final ActivityMain activity;	
}
