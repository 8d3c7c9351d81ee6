package com.galneto.newbenelife.activities.connect;

import com.galneto.newbenelife.R;

/**
 * Step_3's "no": how to put the purifier into setup mode, then on to Step_3_3.
 */
public class Step_3_1_Activity extends Step_2_Activity {

	public Step_3_1_Activity() {
		super(R.layout.activity_prompt_step_3_1, Step_3_3_Activity.class);
	}

}
