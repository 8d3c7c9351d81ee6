/*
 * Checks that the app sends the registration id JPush gives it to the API server. The id must be
 * non-empty and must appear in ApiStandIn's received ids within await's 15 s.
 */
package com.galneto.newbenelife;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiStandIn;

import static com.galneto.newbenelife.StandInRunner.await;
import static org.junit.Assert.assertFalse;

@RunWith(StandInRunner.class)
public class PushTest {

	@Test
	public void theAppPostsItsRegistrationId() throws Exception {
		String id = JPushInterface.getRegistrationID(MainApplication.getApplication());
		assertFalse(id.isEmpty());
		await(() -> ApiStandIn.pushIds().contains(id));
	}
}
