/*
 * Dismisses the processor's loading dialog; handleBankCardList posts it 300 ms after a card list
 * arrives, and only if the dialog existed at that moment.
 */
package com.valnovio.impp.payment;

class DismissDialogTask implements Runnable{

	final PaymentProcessor processor;
	
	DismissDialogTask(PaymentProcessor processor){
		this.processor = processor;
	}
	
	@Override
	public void run() {
		processor.loadingDialog.dismiss();	
	}
}
