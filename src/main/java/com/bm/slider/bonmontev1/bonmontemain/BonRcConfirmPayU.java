package com.bm.slider.bonmontev1.bonmontemain;

// SKELETON
public class BonRcConfirmPayU extends homeParent {
}
