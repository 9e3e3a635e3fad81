/*
 * Stores a finished expert chat in the rate-expert table with no rating, then opens the dashboard.
 * It checks that the dashboard starts RateExpertActivity for that question and finishes itself.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.controller.activities.RateExpertActivity;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.doc.model.manager.DocManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A finished expert chat left unrated is asked for when the dashboard opens. */
@RunWith(AppTestRunner.class)
public class RateExpertPromptTest {

    @Test
    public void dashboardAsksToRateAnUnratedChat() {
        Intent intent = AppDriver.signIn();
        // What ExpertChatActivity keeps when a chat ends.
        new DocManager().enterRateExpertData(new RateExpertTableData("9100", null, "42", "Dr Mehta", null));
        DashboardActivity dashboard = Home.open(intent);

        // The question id extra must match the id written to the table above.
        Intent rate = AppDriver.nextIntent(dashboard, RateExpertActivity.class);
        assertEquals("9100", rate.getStringExtra("questionId"));
        // The dashboard finishing shows that the rating screen replaces it instead of stacking on
        // top of it.
        assertTrue(dashboard.isFinishing());
    }
}
