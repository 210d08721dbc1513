package com.pv;

// MutableLong is declared as a nested class of PVWmdrmClient.
