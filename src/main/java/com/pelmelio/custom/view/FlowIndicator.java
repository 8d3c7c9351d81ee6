package com.pelmelio.custom.view;

/**
 * Indicator bound to a ViewFlow. It also receives view-switch callbacks through the inherited
 * listener.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    
	/**
	 * Sets the ViewFlow this indicator belongs to.
	 */
	public void setViewFlow(ViewFlow view);
	
	/**
	 * Receives the current and previous scroll positions.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
