package com.pv;

// PVInterface is declared as a nested interface of PVWmdrmClient.
