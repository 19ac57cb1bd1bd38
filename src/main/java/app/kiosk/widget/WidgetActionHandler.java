/*
 * Turns a widget or cell reference into a display string and delivers it through an IdCallback.
 * bind picks a route from the widget's ItemType, resolveCellItem from the cell model's link type,
 * and resolveIssueName prefers an explicit second label. Each route either answers at once or
 * hands an id to one of four resolve methods. Those methods query the category, issue, title or
 * content repository, all taken from the CyneZaManager singleton when the handler is built, and
 * pass on at most one name per request.
 */
package app.kiosk.widget;

import android.text.TextUtils;

import app.callback2.ResultCallback;
import app.content.ItemType;
import app.content3.ContentStore;
import app.presentation.callbacks.EntityLoadListener;
import app.cyneza.CyneZaManager;
import app.widget.chain.LabelledWidget;

import app.category2.CategoryService;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.utils.service.error.ConnectionError;

import app.issue.IssueManager;
import app.titles.TitleRepository;

import java.util.List;

import app.builder.IdCallback;
import app.builder.WidgetDataService;

public class WidgetActionHandler implements WidgetDataService {
   /**
    * The four repositories are fetched once, when the handler is constructed, and are not looked
    * up again later.
    */
   protected CategoryService categoryRepository = CyneZaManager.getInstance().getKioskKitFactory().getLibraryService();
   protected IssueManager issueRepository = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
   protected TitleRepository titleRepository = CyneZaManager.getInstance().getKioskKitFactory().getSyncService();
   protected ContentStore stitchRepository = CyneZaManager.getInstance().getService2();

   @Override
   public void bind(StitchWidgetInterface widget, IdCallback callback) {
      // Types are tested in this order, and the id passed on is always the widget label. A widget
      // of any other type answers with its images' toString only when images are non-null;
      // otherwise the callback is never called.
      if (widget.getType() == ItemType.stitchView) {
         this.resolveStitchView(widget.getLabel(), callback);
      } else if (widget.getType() == ItemType.ISSUE) {
         this.resolveIssue(widget.getLabel(), callback);
      } else if (widget.getType() == ItemType.TITLE) {
         this.resolveTitle(widget.getLabel(), callback);
      } else if (widget.getType() == ItemType.CATEGORY) {
         this.resolveCategory(widget.getLabel(), callback);
      } else if (widget.getImages() != null) {
         if (widget.getType() == ItemType.SUBSCRIPTION) {
            callback.onResult(widget.getImages().toString());
         } else {
            callback.onResult(widget.getImages().toString());
         }
      }

   }

   public void resolveCellItem(CellViewItem item, IdCallback callback) {
      // Cell links carry their id in the link URL. For any link type other than category, issue or
      // title, the URL itself is returned unchanged.
      if (item.getModel().getLinkType() == ItemContent.LinkType.category) {
         this.resolveCategory(item.getModel().getLinkUrl(), callback);
      } else if (item.getModel().getLinkType() == ItemContent.LinkType.issue) {
         this.resolveIssue(item.getModel().getLinkUrl(), callback);
      } else if (item.getModel().getLinkType() == ItemContent.LinkType.title) {
         this.resolveTitle(item.getModel().getLinkUrl(), callback);
      } else {
         callback.onResult(item.getModel().getLinkUrl());
      }

   }

   public void resolveIssueName(LabelledWidget widget, IssueKiosk issue, IdCallback callback) {
      // A non-empty second label wins outright. Otherwise a category widget resolves its label as
      // a category id, and any other widget falls back to the issue's title name;
      // TextUtils.isEmpty treats null and zero length alike.
      if (TextUtils.isEmpty(widget.getLabel2())) {
         if (ItemType.CATEGORY.equals(widget.getType())) {
            this.resolveCategory(widget.getLabel(), callback);
         } else {
            callback.onResult(issue.getTitleName());
         }
      } else {
         callback.onResult(widget.getLabel2());
      }
   }

   protected void resolveCategory(String id, final IdCallback callback) {
      // The handled flag lives in this anonymous callback, so it applies per request: if the
      // repository reports more than once, only the first non-null category reaches the caller.
      // Null results are dropped, so after a failed lookup the callback is never invoked.
      this.categoryRepository.fetchCategory(id, 259, new ResultCallback<Category>() {
         // only the first result is forwarded
         boolean handled = false;

         @Override
         public void onResult(Category category, int status, ConnectionError error) {
            if (category != null && !this.handled) {
               this.handled = true;
               callback.onResult(category.getName());
            }

         }
      });
   }

   protected void resolveIssue(String id, final IdCallback callback) {
      this.issueRepository.getIssue(id, 259, new ResultCallback<IssueKiosk>() {
         boolean handled = false;

         @Override
         public void onResult(IssueKiosk issue, int status, ConnectionError error) {
            if (issue != null && !this.handled) {
               this.handled = true;
               // Joins the title name and issue name with an underscore; for title "Weekly" and
               // issue "No 12" the caller gets "Weekly_No 12".
               callback.onResult(issue.getTitleName() + "_" + issue.getName());
            }

         }
      });
   }

   protected void resolveStitchView(String id, final IdCallback callback) {
      // Unlike the other resolvers, this one uses an EntityLoadListener. A name is forwarded from
      // onEntityError only when the stitch has a non-empty display name, while onEntitiesError
      // ignores its list.
      this.stitchRepository.loadContent(id, false, new EntityLoadListener() {
         boolean handled = false;

         @Override
         public void onEntitiesError(List<Stitch> stitches, ConnectionError error) {
         }

         @Override
         public void onEntityError(Stitch stitch, ConnectionError error) {
            if (stitch != null && !TextUtils.isEmpty(stitch.getDisplayName()) && !this.handled) {
               this.handled = true;
               callback.onResult(stitch.getDisplayName());
            }

         }
      });
   }

   protected void resolveTitle(String id, final IdCallback callback) {
      // Follows the same first-non-null-wins rule as resolveCategory and yields the title's name.
      this.titleRepository.loadTitle(id, 259, new ResultCallback<Title>() {
         boolean handled = false;

         @Override
         public void onResult(Title title, int status, ConnectionError error) {
            if (title != null && !this.handled) {
               this.handled = true;
               callback.onResult(title.getName());
            }

         }
      });
   }
}
