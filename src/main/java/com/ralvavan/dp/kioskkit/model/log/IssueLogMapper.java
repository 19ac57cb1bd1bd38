package com.ralvavan.dp.kioskkit.model.log;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.account.ProductConstants;

public class IssueLogMapper {

    public static IssueLog map(Issue issue) {

        // An acquired issue always counts as available; otherwise it is available unless removed
        // from sale or sold out.
        final boolean isAvailable = issue.isAcquired() || (issue.getAvailability() != ProductConstants.IssueAvailability.RemoveFromSale
                && issue.getAvailability() != ProductConstants.IssueAvailability.SoldOut);

        return new IssueLog(
                issue.getId(),
                issue.isAcquired(),
                isAvailable,
                issue.getAvailability()
        );
    }

    /**
     * Output keeps the input order with one log per issue; a null element throws in map.
     */
    public static List<IssueLog> transform (List<? extends Issue> issues) {
        List<IssueLog> newlist = new ArrayList<>();
        for (Issue oldIssue : issues) {
            newlist.add(map(oldIssue));
        }
        return newlist;
    }

    /**
     * Takes a list of issues (Issue or subtypes) and turn in into a parsable JSON string ;
     *
     * @param issues The issues to include in the json.
     * @return A JSON like `{ "issues": [{ "id": "issue001", "acquired": true, "isAvailable": true, "avaibility": "SoldOut" }, ...] }`
     */
    public static String transformToJson(List<? extends Issue> issues) {
        List<IssueLog> issueLogs = transform(issues);

        // Gson serializes the private fields directly; a null availability is dropped by the
        // default Gson.
        JsonElement jsonIssues = new Gson().toJsonTree(issueLogs);

        JsonObject jsonObject = new JsonObject();
        // The array is wrapped under "issues", so an empty input gives {"issues":[]}.
        jsonObject.add("issues", jsonIssues);

        return jsonObject.toString();
    }
}
