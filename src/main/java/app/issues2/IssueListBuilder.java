/*
 * Turns a title's Product2 records into Issue objects, their Source objects and a list of SKU
 * strings. The constructor only stores its inputs. buildIssues must run before the getters, which
 * return null until then and return the lists from the latest call afterwards. Each Issue gets the
 * shared Title. Its sources are attached to it, and added to the flat sources list, only when
 * there is at least one.
 */
package app.issues2;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.ArrayList;
import java.util.List;

public class IssueListBuilder {
    private List<Issue> issues;
    private List<String> infoStrings;
    private List<Source> sources;

    private Title title;
    private List<Product2> issueInfos;

    public IssueListBuilder(Title title, List<Product2> issueInfos) {
        this.title = title;
        this.issueInfos = issueInfos;
    }

    /**
     * The lists are reset before the empty check, so a null or empty input yields three empty
     * lists rather than null ones.
     */
    public void buildIssues(){
        issues = new ArrayList<>();
        sources = new ArrayList<>();
        infoStrings = new ArrayList<>();

        if (issueInfos == null || issueInfos.isEmpty()) {
            return;
        }

        for(Product2 productInfo : issueInfos){
            Issue issue = Issue.getIssueFromIssueInfo(productInfo);
            issue.setTitle(title);
            issues.add(issue);

            List<Source> sourcesForIssue = new ArrayList<>();
            for(SourceInfo sourceInfo : productInfo.getSources()){
                Source source = new Source(issue, sourceInfo);
                sourcesForIssue.add(source);
            }

            // An issue with no sources keeps whatever sources list Issue.getIssueFromIssueInfo
            // gave it.
            if (!sourcesForIssue.isEmpty()) {
                issue.setSourcesList(sourcesForIssue);
                sources.addAll(sourcesForIssue);
            }

            // Products with a null or empty SKU are skipped, so infoStrings can be shorter than
            // issues and its entries need not line up with them by index.
            if (!TextUtils.isEmpty(productInfo.getSku())) {
                infoStrings.add(productInfo.getSku());
            }
        }
    }

    public List<Issue> getIssues() {
        return issues;
    }

    public List<String> getInfoStrings()
    {
        return infoStrings;
    }

    public List<Source> getSources() {
        return sources;
    }
}
