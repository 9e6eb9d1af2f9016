package com.mellano.voicerec.avx;

import android.os.Bundle;

public class ActivityMain extends com.mellano.voicerec.ActivityMain {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Variant settings must be in place before the base activity sets itself up.
		optionalFeatureEnabled = false;
		extraFeatureEnabled = false;
		variantFeatureEnabled = true;

		additionalFeatureEnabled = false;

		brandingEnabled = true;
		brandName = "AVX";
		brandTitle = "AVX";
		brandId = "avx";

		// This call must stay after the assignments; if it came earlier, base setup would see the
		// old field values.
		super.onCreate(savedInstanceState);

	}
}
