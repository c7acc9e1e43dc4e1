/*
 * Picks one of a numbered series of drawable resources to show a percentage as a view's
 * background. The double is truncated to an int and capped at 100, then a switch maps it to the
 * drawable whose number matches, giving one fixed image per whole percent. Nothing is returned;
 * the only effect is the background change on the given view, which, like any Android view update,
 * has to run on the thread that owns that view.
 */
package com.selmemex.keefit.helper;

import android.content.Context;
import android.view.View;

import com.selmemex.orange.keefit_remix.R;

/**
 * Stateless holder for a single static method; it keeps no fields, so calls on different views do
 * not affect each other.
 */
public class ProgressHelper {
	/**
	 * Treats progress_value as a percentage where 0 to 100 are the meaningful values; anything
	 * above 100 is shown as full, and anything at or below -1 leaves the background untouched.
	 */
	public static void setProgress(Context context, View view, double progress_value) {

		// The cast truncates toward zero rather than rounding, so 45.9 becomes 45 and -0.5 becomes
		// 0. A NaN becomes 0, and values beyond the int range saturate to Integer.MAX_VALUE or
		// Integer.MIN_VALUE.
		int value = (int) progress_value;
		// Caps overshoot, so 130.0, or the Integer.MAX_VALUE that positive infinity saturates to,
		// still selects c_100 instead of falling through to the default branch.
		if (value > 100) {
			value = 100;
		}

		// Each case sets the drawable whose suffix equals the whole-percent value; after the cap,
		// only negative values can miss every case.
		switch (value) {
		// Zero has no drawable of its own and reuses c_1, so 0% and 1% look identical.
		case 0:
			view.setBackgroundResource(R.drawable.c_1);
			break;
		case 1:
			view.setBackgroundResource(R.drawable.c_1);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.c_2);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.c_3);
			break;
		case 4:
			view.setBackgroundResource(R.drawable.c_4);
			break;
		case 5:
			view.setBackgroundResource(R.drawable.c_5);
			break;
		case 6:
			view.setBackgroundResource(R.drawable.c_6);
			break;
		case 7:
			view.setBackgroundResource(R.drawable.c_7);
			break;
		case 8:
			view.setBackgroundResource(R.drawable.c_8);
			break;
		case 9:
			view.setBackgroundResource(R.drawable.c_9);
			break;
		case 10:
			view.setBackgroundResource(R.drawable.c_10);
			break;
		case 11:
			view.setBackgroundResource(R.drawable.c_11);
			break;
		case 12:
			view.setBackgroundResource(R.drawable.c_12);
			break;
		case 13:
			view.setBackgroundResource(R.drawable.c_13);
			break;
		case 14:
			view.setBackgroundResource(R.drawable.c_14);
			break;
		case 15:
			view.setBackgroundResource(R.drawable.c_15);
			break;
		case 16:
			view.setBackgroundResource(R.drawable.c_16);
			break;
		case 17:
			view.setBackgroundResource(R.drawable.c_17);
			break;
		case 18:
			view.setBackgroundResource(R.drawable.c_18);
			break;
		case 19:
			view.setBackgroundResource(R.drawable.c_19);
			break;
		case 20:
			view.setBackgroundResource(R.drawable.c_20);
			break;
		case 21:
			view.setBackgroundResource(R.drawable.c_21);
			break;
		case 22:
			view.setBackgroundResource(R.drawable.c_22);
			break;
		case 23:
			view.setBackgroundResource(R.drawable.c_23);
			break;
		case 24:
			view.setBackgroundResource(R.drawable.c_24);
			break;
		case 25:
			view.setBackgroundResource(R.drawable.c_25);
			break;
		case 26:
			view.setBackgroundResource(R.drawable.c_26);
			break;
		case 27:
			view.setBackgroundResource(R.drawable.c_27);
			break;
		case 28:
			view.setBackgroundResource(R.drawable.c_28);
			break;
		case 29:
			view.setBackgroundResource(R.drawable.c_29);
			break;
		case 30:
			view.setBackgroundResource(R.drawable.c_30);
			break;
		case 31:
			view.setBackgroundResource(R.drawable.c_31);
			break;
		case 32:
			view.setBackgroundResource(R.drawable.c_32);
			break;
		case 33:
			view.setBackgroundResource(R.drawable.c_33);
			break;
		case 34:
			view.setBackgroundResource(R.drawable.c_34);
			break;
		case 35:
			view.setBackgroundResource(R.drawable.c_35);
			break;
		case 36:
			view.setBackgroundResource(R.drawable.c_36);
			break;
		case 37:
			view.setBackgroundResource(R.drawable.c_37);
			break;
		case 38:
			view.setBackgroundResource(R.drawable.c_38);
			break;
		case 39:
			view.setBackgroundResource(R.drawable.c_39);
			break;
		case 40:
			view.setBackgroundResource(R.drawable.c_40);
			break;
		case 41:
			view.setBackgroundResource(R.drawable.c_41);
			break;
		case 42:
			view.setBackgroundResource(R.drawable.c_42);
			break;
		case 43:
			view.setBackgroundResource(R.drawable.c_43);
			break;
		case 44:
			view.setBackgroundResource(R.drawable.c_44);
			break;
		case 45:
			view.setBackgroundResource(R.drawable.c_45);
			break;
		case 46:
			view.setBackgroundResource(R.drawable.c_46);
			break;
		case 47:
			view.setBackgroundResource(R.drawable.c_47);
			break;
		case 48:
			view.setBackgroundResource(R.drawable.c_48);
			break;
		case 49:
			view.setBackgroundResource(R.drawable.c_49);
			break;
		// Example: a progress of 50.7 truncates to 50 and lands here, showing c_50 rather than
		// c_51.
		case 50:
			view.setBackgroundResource(R.drawable.c_50);
			break;
		case 51:
			view.setBackgroundResource(R.drawable.c_51);
			break;
		case 52:
			view.setBackgroundResource(R.drawable.c_52);
			break;
		case 53:
			view.setBackgroundResource(R.drawable.c_53);
			break;
		case 54:
			view.setBackgroundResource(R.drawable.c_54);
			break;
		case 55:
			view.setBackgroundResource(R.drawable.c_55);
			break;
		case 56:
			view.setBackgroundResource(R.drawable.c_56);
			break;
		case 57:
			view.setBackgroundResource(R.drawable.c_57);
			break;
		case 58:
			view.setBackgroundResource(R.drawable.c_58);
			break;
		case 59:
			view.setBackgroundResource(R.drawable.c_59);
			break;
		case 60:
			view.setBackgroundResource(R.drawable.c_60);
			break;
		case 61:
			view.setBackgroundResource(R.drawable.c_61);
			break;
		case 62:
			view.setBackgroundResource(R.drawable.c_62);
			break;
		case 63:
			view.setBackgroundResource(R.drawable.c_63);
			break;
		case 64:
			view.setBackgroundResource(R.drawable.c_64);
			break;
		case 65:
			view.setBackgroundResource(R.drawable.c_65);
			break;
		case 66:
			view.setBackgroundResource(R.drawable.c_66);
			break;
		case 67:
			view.setBackgroundResource(R.drawable.c_67);
			break;
		case 68:
			view.setBackgroundResource(R.drawable.c_68);
			break;
		case 69:
			view.setBackgroundResource(R.drawable.c_69);
			break;
		case 70:
			view.setBackgroundResource(R.drawable.c_70);
			break;
		case 71:
			view.setBackgroundResource(R.drawable.c_71);
			break;
		case 72:
			view.setBackgroundResource(R.drawable.c_72);
			break;
		case 73:
			view.setBackgroundResource(R.drawable.c_73);
			break;
		case 74:
			view.setBackgroundResource(R.drawable.c_74);
			break;
		case 75:
			view.setBackgroundResource(R.drawable.c_75);
			break;
		case 76:
			view.setBackgroundResource(R.drawable.c_76);
			break;
		case 77:
			view.setBackgroundResource(R.drawable.c_77);
			break;
		case 78:
			view.setBackgroundResource(R.drawable.c_78);
			break;
		case 79:
			view.setBackgroundResource(R.drawable.c_79);
			break;
		case 80:
			view.setBackgroundResource(R.drawable.c_80);
			break;
		case 81:
			view.setBackgroundResource(R.drawable.c_81);
			break;
		case 82:
			view.setBackgroundResource(R.drawable.c_82);
			break;
		case 83:
			view.setBackgroundResource(R.drawable.c_83);
			break;
		case 84:
			view.setBackgroundResource(R.drawable.c_84);
			break;
		case 85:
			view.setBackgroundResource(R.drawable.c_85);
			break;
		case 86:
			view.setBackgroundResource(R.drawable.c_86);
			break;
		case 87:
			view.setBackgroundResource(R.drawable.c_87);
			break;
		case 88:
			view.setBackgroundResource(R.drawable.c_88);
			break;
		case 89:
			view.setBackgroundResource(R.drawable.c_89);
			break;
		case 90:
			view.setBackgroundResource(R.drawable.c_90);
			break;
		case 91:
			view.setBackgroundResource(R.drawable.c_91);
			break;
		case 92:
			view.setBackgroundResource(R.drawable.c_92);
			break;
		case 93:
			view.setBackgroundResource(R.drawable.c_93);
			break;
		case 94:
			view.setBackgroundResource(R.drawable.c_94);
			break;
		case 95:
			view.setBackgroundResource(R.drawable.c_95);
			break;
		case 96:
			view.setBackgroundResource(R.drawable.c_96);
			break;
		case 97:
			view.setBackgroundResource(R.drawable.c_97);
			break;
		case 98:
			view.setBackgroundResource(R.drawable.c_98);
			break;
		case 99:
			view.setBackgroundResource(R.drawable.c_99);
			break;
		// Reached by exactly 100 and by every larger input after the cap, for example 100.0, 250.3
		// or positive infinity.
		case 100:
			view.setBackgroundResource(R.drawable.c_100);
			break;
		// Only negative integers arrive here, from inputs of -1.0 or lower or from negative
		// infinity; the view keeps whatever background it already had.
		default:
			break;
		}
	}
}
