package app.home;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.magazine.fragment.listmagazine.ListMagazineCategoryFragment.RankingIssueListener;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.RankingIssue;
import jp.co.valvilio.magazine.model.db.Ranking;
import jp.co.valvilio.magazine.model.db.RankingInfo;
import jp.co.valvilio.magazine.provider.DataDispatcher.Strategy;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.provider.db.RankingDbProvider;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;

/**
 * The article rankings of the categories: the stored ranking of a category first, then the
 * server's when the stored one is missing or older than an hour (RingApi.getRanking2); the
 * server's ranking is stored. The issues of a ranking are handed on in ranking order.
 */
public class RankingProvider {

    private static final long EXPIRE_TIME = DateUtils.HOUR_IN_MILLIS;

    private static RankingProvider instance;

    /** The last ranking loaded for each category, by loadRankings. */
    private final Map<String, Ranking> rankings = new HashMap<>();
    private int offset;

    /**
     * Told when loadRankings has an answer for every category.
     */
    public interface Callback {
        void onComplete();
    }

    public static synchronized RankingProvider getInstance() {
        if (instance == null) {
            instance = new RankingProvider();
        }
        return instance;
    }

    /**
     * The ranked issues of a category, from the stored ranking, refreshed when it is too old.
     */
    public void loadRanking(String categoryId, RankingIssueListener listener) {
        new RankingLoader(categoryId, ranking(listener), Strategy.DISPATCH_ALL_CALLS_WITH_FILTER).execute();
    }

    /**
     * The ranking of a category as it is, from the stored ranking, refreshed when it is too old.
     */
    public void loadRanking(String categoryId, LoadListener<Ranking> listener) {
        new RankingLoader(categoryId, listener, Strategy.DISPATCH_ALL_CALLS_WITH_FILTER).execute();
    }

    /**
     * The ranked issues of a category, from the server.
     */
    public void fetchRanking(final String categoryId, RankingIssueListener listener) {
        final LoadListener<Ranking> onRanking = ranking(listener);
        RingApi.getInstance().getRanking2(categoryId, (ranking, status, exception) -> {
            if (ranking != null && !ranking.isEmpty()) {
                save(ranking);
            }
            onRanking.onLoaded(ranking, status, exception);
        });
    }

    /**
     * Loads the rankings of the given categories (their last answers), then calls back once all
     * have answered.
     */
    public void loadRankings(final List<String> categoryIds, int offset, final Callback callback) {
        this.offset = offset;
        if (categoryIds.isEmpty()) {
            callback.onComplete();
            return;
        }
        final int[] remaining = {categoryIds.size()};
        for (final String categoryId : categoryIds) {
            new RankingLoader(categoryId, (ranking, status, exception) -> {
                synchronized (rankings) {
                    if (ranking != null) {
                        rankings.put(categoryId, ranking);
                    }
                    remaining[0]--;
                    if (remaining[0] > 0) {
                        return;
                    }
                }
                callback.onComplete();
            }, Strategy.DISPATCH_ONLY_LAST_CALL).execute();
        }
    }

    /**
     * The issue ids of the rankings that loadRankings loaded, category after category, each in
     * ranking order from the offset given there, without repeats.
     */
    public List<String> getIssueIds(List<String> categoryIds) {
        List<String> ids = new ArrayList<>();
        synchronized (rankings) {
            for (String categoryId : categoryIds) {
                Ranking ranking = rankings.get(categoryId);
                if (ranking == null) {
                    continue;
                }
                List<RankingInfo> items = ranking.getItems();
                for (int i = offset; i < items.size(); i++) {
                    String id = items.get(i).getIssueId();
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }

    /**
     * A ranking listener that fetches the ranked issues and hands them on in ranking order (null
     * when there is no ranking).
     */
    private static LoadListener<Ranking> ranking(final RankingIssueListener listener) {
        return (ranking, status, exception) -> {
            if (ranking == null || ranking.isEmpty()) {
                listener.onRankingIssues(null);
                return;
            }
            final List<RankingInfo> items = new ArrayList<>(ranking.getItems());
            List<String> ids = new ArrayList<>();
            for (RankingInfo item : items) {
                ids.add(item.getIssueId());
            }
            IssueProvider.getInstance().fetchIssuesByIds(ids, (issues, issueStatus, issueException) -> {
                Map<String, Issue> byId = new HashMap<>();
                if (issues != null) {
                    for (Issue issue : issues) {
                        byId.put(issue.getId(), issue);
                    }
                }
                List<RankingIssue> rankingIssues = new ArrayList<>();
                for (RankingInfo item : items) {
                    Issue issue = byId.get(item.getIssueId());
                    if (issue != null) {
                        rankingIssues.add(new RankingIssue(item, issue));
                    }
                }
                listener.onRankingIssues(rankingIssues);
            });
        };
    }

    private static void save(Ranking ranking) {
        RankingDbProvider provider = new RankingDbProvider();
        try {
            provider.saveRanking(ranking);
        } finally {
            provider.close();
        }
    }

    private static class RankingLoader extends NetworkDbLoader<Ranking> {

        private final String categoryId;

        RankingLoader(String categoryId, LoadListener<Ranking> listener, Strategy strategy) {
            super(listener, strategy);
            this.categoryId = categoryId;
        }

        @Override
        protected Ranking loadFromCache() {
            RankingDbProvider provider = new RankingDbProvider();
            try {
                return provider.getRankingByCategory(categoryId);
            } finally {
                provider.close();
            }
        }

        @Override
        protected void saveToCache(Ranking value) {
            save(value);
        }

        @Override
        protected void fetchRemote(LoadListener<Ranking> onFetchedFromApiListener) {
            RingApi.getInstance().getRanking2(categoryId, onFetchedFromApiListener);
        }

        @Override
        protected boolean isEmpty(Ranking value) {
            return value == null || value.isEmpty();
        }

        @Override
        protected boolean isExpired(Ranking value) {
            return value.getUpdatedDate() + EXPIRE_TIME < System.currentTimeMillis();
        }
    }
}
