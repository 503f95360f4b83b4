/*
 * Posted by ContactBookView.showLetterHint 600 ms after a letter touch. It plays the hide
 * animation on the hint view and sets the view to GONE.
 */
package com.valnovio.impp.business.phonecharge;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valnovio.impp.R;

class HideLetterTask implements Runnable {
	final ContactBookView owner;

	HideLetterTask(ContactBookView contactBookView) {
		owner = contactBookView;
	}

	@Override
	public void run() {
		Animation animation = AnimationUtils.loadAnimation(owner.context, R.anim.hide_letter);
		owner.letterHint.startAnimation(animation);
		owner.letterHint.setVisibility(View.GONE);
	}
}
