package com.pv;

// PVWmdrmLicenseExtensionInterface is declared as a nested class of PVWmdrmClient.
