package com.quavodor.modules.content;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectFeaturesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The subject's test series, sample papers and board-paper solutions list their tests. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class SubjectFeaturesTest {

    @Test
    public void subjectFeatureCardsListTheirTests() {
        SubjectDetailActivity subject = ContentDriver.openSubject();
        // Anatomy Grand Test 1 is open now, so the subject also shows it as its running test.
        ContentDriver.awaitText(subject, "Test-1");
        String[][] cards = {{"Live Test Series", "Anatomy Grand Test 1"}, {"Sample Papers", "Anatomy Sample Paper 1"},
                {"Board Paper Solutions", "Anatomy University Paper 2018"}};
        for (String[] card : cards) {
            ContentDriver.clickText(subject, card[0]);
            SubjectFeaturesActivity features = AppDriver.next(subject, SubjectFeaturesActivity.class);
            ContentDriver.awaitText(features, card[1]);
            features.finish();
        }
    }
}
