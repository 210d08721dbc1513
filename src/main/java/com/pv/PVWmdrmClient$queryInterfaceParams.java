package com.pv;

// queryInterfaceParams is declared as a nested class of PVWmdrmClient.
