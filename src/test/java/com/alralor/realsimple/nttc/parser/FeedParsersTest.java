/*
 * Runs the feed parsers and the date parser with the default zone set to New York, so an instant
 * wrongly read in the device zone would shift by the zone's offset. The utc helper formats each
 * Date back in UTC, which keeps the expected strings independent of the zone. The first test feeds
 * shallow-recipe, full-recipe and sponsored JSON and checks dates, missing keys and list cut-offs.
 * The second compares DateParser's explicit pattern with its fallback list. The @Before/@After
 * pair saves and restores the default zone, so other tests keep theirs.
 */
package com.alralor.realsimple.nttc.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alralor.realsimple.nttc.model.RSImageSize;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.model.RSShallowRecipe;
import com.alralor.realsimple.nttc.service.task.FetchSponsoredRecipesFeedTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date forms and the keys the feed parsers need, read on a device whose zone is not UTC: a
 * feed time means the same instant wherever the device is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedParsersTest {

    /**
     * Holds the zone in force before the test so restoreZone can put it back.
     */
    private TimeZone deviceZone;

    @Before
    public void deviceInNewYork() {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void feedDatesMeanTheSameInstantAndIncompleteEntriesStopOrStayBlank() throws Exception {
        // the list feed: a literal Z, a numeric offset, no zone at all; a blank modDate takes pubDate
        List<RSShallowRecipe> list = new ShallowRecipeParser().parse("["
                + "{\"id\":\"1\",\"totalTime\":\"0\",\"pubDate\":\"2015-03-01T12:00:00.000Z\",\"modDate\":\"\"},"
                + "{\"id\":\"2\",\"pubDate\":\"2015-03-01T12:00:00.000-0500\",\"modDate\":\"2015-03-02T12:00:00\"},"
                + "{\"title\":\"no id\"}]", 0);
        assertEquals(3, list.size());
        // The literal Z form is taken as UTC: noon in gives noon out, although New York is the
        // default zone.
        assertEquals("2015-03-01T12:00:00.000Z", utc(list.get(0).getPublishedDate()));
        // Entry 1 has an empty modDate, so its modified date is expected to equal its published
        // date.
        assertEquals("2015-03-01T12:00:00.000Z", utc(list.get(0).getModifiedDate()));
        // A totalTime of "0" is expected back as an empty string.
        assertEquals("", list.get(0).getTotalTime());
        // Noon at -0500 is 17:00 UTC.
        assertEquals("2015-03-01T17:00:00.000Z", utc(list.get(1).getPublishedDate()));
        // A time with no zone is read as UTC too; reading it as New York local time would give
        // 17:00.
        assertEquals("2015-03-02T12:00:00.000Z", utc(list.get(1).getModifiedDate()));
        // An entry without an id still yields an object, with a null id, so the list keeps three
        // entries.
        assertNull(list.get(2).getId());
        // An object instead of an array is expected to give null, not an empty list.
        assertNull(new ShallowRecipeParser().parse("{\"items\":[]}", 0));

        // a full recipe: an ingredient lacking one of its four keys ends the list, steps keep their index
        RSRecipe recipe = new RecipeParser().parse("{\"recipe\":{\"id\":\"9\","
                + "\"pubDate\":\"2015-03-01T12:00:00.000+0100\",\"expirationDate\":null,"
                + "\"ingredients\":[{\"amount\":\"1\",\"unit\":\"cup\",\"name\":\"rice\",\"shoppingData\":\"Pantry\"},"
                + "{\"amount\":\"2\",\"name\":\"eggs\",\"shoppingData\":\"Dairy\"},"
                + "{\"amount\":\"3\",\"unit\":\"\",\"name\":\"lemons\",\"shoppingData\":\"Produce\"}],"
                + "\"directionsData\":[{\"index\":2,\"direction\":\"Stir.\"},{\"index\":1,\"direction\":\"Boil.\"}]}}");
        // Noon at +0100 is 11:00 UTC.
        assertEquals("2015-03-01T11:00:00.000Z", utc(recipe.getPublishedDate()));
        assertNull(recipe.getExpirationDate());
        // Only rice survives: the eggs entry lacks unit, which ends the list, so lemons is never
        // read even though it has all four keys.
        assertEquals(1, recipe.getTransientIngredients().size());
        assertEquals("rice", recipe.getTransientIngredients().get(0).getName());
        // Steps keep the order they arrive in and their given index, so the first step read has
        // sequence 2.
        assertEquals(2, (int) recipe.getTransientSteps().get(0).getSequence());
        // Without the outer recipe object the parser returns null.
        assertNull(new RecipeParser().parse("{\"id\":\"9\"}"));

        // an image size is read the same on a device whose language upper-cases "i" otherwise
        Locale deviceLocale = Locale.getDefault();
        // Turkish casing maps "i" to a dotted capital I, so upper-casing "thumbnail" by the
        // default locale would not match THUMBNAIL.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            RSRecipe pictured = new RecipeParser().parse("{\"recipe\":{\"id\":\"9\","
                    + "\"imageData\":[{\"url\":\"u\",\"credit\":\"c\",\"size\":\"thumbnail\"}]}}");
            assertEquals(RSImageSize.THUMBNAIL, pictured.getTransientImages().get(0).getSize());
        } finally {
            // Restored in finally, so a failed assert does not leave the locale changed for later
            // tests.
            Locale.setDefault(deviceLocale);
        }

        // the sponsored feed as the stand-in serves it
        List<RSRecipeSponsor> sponsors = new SponsoredRecipesFeedParser().parse("{\"channel\":{"
                + "\"pubDate\":\"2015-03-10T09:00:00.000+0000\",\"sponsor-category\":{\"sponsorName\":\"S\","
                + "\"expirationDate\":\"2099-12-31T23:59:59.000+0000\",\"items\":[{\"id\":\"3\",\"title\":\"T\","
                + "\"pubDate\":\"2015-03-10T12:00:00.000+0000\",\"expirationDate\":\"2099-12-31T23:59:59\","
                + "\"sponsorOrder\":1}]}}}");
        // The category's expiry at +0000 keeps the same clock time in UTC.
        assertEquals("2099-12-31T23:59:59.000Z", utc(sponsors.get(0).getExpirationDate()));
        assertEquals("2015-03-10T12:00:00.000Z", utc(sponsors.get(0).getTransientRecipes().get(0).getPublishedDate()));
        // The item's expiry has no zone and is read as UTC, so it matches the category's.
        assertEquals("2099-12-31T23:59:59.000Z", utc(sponsors.get(0).getTransientRecipes().get(0).getExpirationDate()));
        assertEquals(1, (int) sponsors.get(0).getTransientRecipes().get(0).getSponsoredRecipeSortOrder());

        // the feed's own pubDate is read with or without its milliseconds and zone
        class SponsoredFeed extends FetchSponsoredRecipesFeedTask {
            /**
             * Passes null to the task's constructor; only the date method is ever called on this
             * object.
             */
            SponsoredFeed() {
                super(null);
            }

            Date published(String pubDate) throws JSONException {
                return getFeedPublishDate(new JSONObject().put("pubDate", pubDate));
            }
        }
        SponsoredFeed feed = new SponsoredFeed();
        // Both forms name 09:00 UTC, so the two dates are expected equal.
        assertEquals(feed.published("2015-03-10T09:00:00.000+0000"), feed.published("2015-03-10T09:00:00"));
    }

    @Test
    public void dateParserReadsAGivenPatternInUtcAndTriesItsListOnlyWhenAsked() {
        DateParser parser = new DateParser();
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        assertEquals("2015-03-06T08:30:00.250Z", utc(parser.parseDate("2015-03-06T08:30:00.250Z", pattern)));
        // With the pattern alone, a +0000 offset does not match the literal Z, so the result is
        // null; passing false behaves the same.
        assertNull(parser.parseDate("2015-03-06T08:30:00.250+0000", pattern));
        assertNull(parser.parseDate("2015-03-06T08:30:00.250+0000", pattern, false));
        // The text "null" and the empty string give null even with the fallback list allowed.
        assertNull(parser.parseDate("null", pattern, true));
        assertNull(parser.parseDate("", pattern, true));
        // the list: the forms with milliseconds come before the one without, which would drop them
        assertEquals("2015-03-06T08:30:00.250Z", utc(parser.parseDate("2015-03-06T08:30:00.250+0000", pattern, true)));
        // EST is five hours behind UTC, so 08:30 becomes 13:30.
        assertEquals("2015-03-06T13:30:00.000Z", utc(parser.parseDate("2015-03-06 08:30:00.000 EST")));
        assertEquals("2015-03-06T08:30:00.000Z", utc(parser.parseDate("2015-03-06T08:30:00Z")));
        // A form that matches none of the patterns gives null.
        assertNull(parser.parseDate("March 6, 2015"));
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null date maps to null, so asserts can compare missing dates directly.
        return date == null ? null : format.format(date);
    }
}
