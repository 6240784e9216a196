/*
 * Shows the comments for one level, mixes banner ads into the rows, and lets a user who holds a
 * token post a comment. onCreate binds the views, starts loadComments with the levelKey and group
 * extras, and wires the send, close and background taps. loadComments fetches the list and picks
 * from the comment count how many banners to request. loadBanners loads them one at a time into
 * the shared banners list before the adapter is built. buildItems then turns each comment into a
 * row map and attaches a banner view at the rows isBannerPosition selects.
 */
package rentebex.activitys;

import app.common.text.util.StrUtil;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.banner.BannerItem;
import app.callback.BannerLoadCallback;
import app.callback.HttpCallback;
import app.callback.LoadCallback;
import app.core.GameSdk;
import app.debug.FullscreenActivity;
import app.debug.SimpleListAdapter;
import app.model.CommentItem;
import app.pay.loader.AccountStore;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import app.core.AdManager;
import app.support.ApiClient;
import app.util.AppUtil;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentViewActivity extends FullscreenActivity {

   public RelativeLayout commentRoot, titleLayout;
   public TextView pageNumView, emptyTipsView, loadTipsView, editedTipsView;
   public Button sendButton;
   public ImageButton closeButton;
   public EditText editView;
   public ListView listView;
   /**
    * Raw array from the last successful list response; comments holds the parsed CommentItems in
    * the same order.
    */
   public JSONArray commentData;
   public ArrayList<CommentItem> comments;
   /**
    * Read from the intent in onCreate. A missing value, the text "null" or an empty string puts
    * the screen in read-only mode, with the send box hidden.
    */
   public String token;
   /**
    * Filled by loadBanners in load order. Index 0 goes to row 1, or to the last row when there are
    * one or two comments; index 1 goes to row 7 and index 2 to row 14. Set to null when the screen
    * closes.
    */
   public ArrayList<BannerItem> banners;
   public SimpleListAdapter commentAdapter;

   public CommentViewActivity() {}

   /**
    * Resets comments, then requests page 1 with a size of 100 for this level and group; no further
    * pages are fetched. On a nonzero code the method returns silently and the loading tip stays
    * visible.
    */
   public void loadComments(String levelKey, String group) {
      this.comments = new ArrayList();
      Map<String, Object> params = new HashMap();
      params.put("group", group);
      params.put("levelKey", levelKey);

      params.put("page", "1");
      params.put("size", "100");
      ApiClient.post("level/api/commentList", params, new HttpCallback() {
         public void onSuccess(JSONObject res) {
            try {
               if(res.getInt("code") != 0) {
                  return;
               }

               CommentViewActivity.this.commentData = res.getJSONArray("data");
               Logger.info("输出当前的评论：" + CommentViewActivity.this.commentData);

               for(int i = 0; i < CommentViewActivity.this.commentData.length(); ++i) {
                  JSONObject c = CommentViewActivity.this.commentData.getJSONObject(i);
                  CommentViewActivity.this.comments.add(new CommentItem(c));
               }

               if(CommentViewActivity.this.comments != null && CommentViewActivity.this.comments.size() != 0) {
                  // The banner count grows with the list: under 8 comments asks for 1, 8 to 14
                  // asks for 2, and 15 or more asks for 3. For example, 10 comments gives 2, which
                  // covers the banners at rows 1 and 7; row 14 exists only once there are 15
                  // comments.
                  byte bannerNum = 1;
                  if(CommentViewActivity.this.comments.size() >= 8) {
                     if(CommentViewActivity.this.comments.size() < 15) {
                        bannerNum = 2;
                     } else {
                        bannerNum = 3;
                     }
                  }

                  CommentViewActivity.this.loadBanners(bannerNum, CommentViewActivity.this.banners, new LoadCallback() {
                     public void onSuccess() {
                        // The list is built only after banners are handled, so rows can hold
                        // banner views.
                        CommentViewActivity.this.loadTipsView.setVisibility(View.GONE);
                        CommentViewActivity.this.titleLayout.setVisibility(View.VISIBLE);
                        CommentViewActivity.this.commentAdapter = CommentViewActivity.this.createAdapter(CommentViewActivity.this.buildItems());
                        CommentViewActivity.this.listView.setAdapter(CommentViewActivity.this.commentAdapter);
                        if(CommentViewActivity.this.comments != null && CommentViewActivity.this.comments.size() != 0) {
                           CommentViewActivity.this.pageNumView.setText(String.valueOf(CommentViewActivity.this.comments.size()));
                        }

                     }

                     // loadBanners reports only through onSuccess, so this empty handler is never
                     // called by it.
                     public void onError(int code, String msg) {
                     }
                  });
               } else {
                  // An empty data array hides the loading tip, the title and the list and shows
                  // the empty-state tip instead.
                  CommentViewActivity.this.loadTipsView.setVisibility(View.GONE);
                  CommentViewActivity.this.titleLayout.setVisibility(View.GONE);
                  CommentViewActivity.this.listView.setVisibility(View.GONE);
                  CommentViewActivity.this.emptyTipsView.setVisibility(View.VISIBLE);
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }

         }

         public void onError(String err) {
            // A network failure is only logged, and the loading tip is left as it is.
            Logger.error(StrUtil.concat("评论内容获取失败：", err));
         }
      }, "YOUR_API_SIGN_KEY");
   }

   /**
    * Recurses once per banner and lowers bannerNum each time. The callback fires when the count
    * reaches zero, when there are no banner configs, or when AdManager returns no banner.
    */
   public void loadBanners(final int bannerNum, final ArrayList<BannerItem> banners, final LoadCallback callback) {
      if(bannerNum <= 0 || AccountStore.bannerConfigs.size() == 0) {
         callback.onSuccess();
      } else {
         final BannerItem bn = AdManager.instance.getBanner();
         if(bn == null) {
            callback.onSuccess();
         } else {
            // Loaded or not, the banner takes its place and the next one loads, until bannerNum
            // have been tried; then the callback fires.
            bn.load(new BannerLoadCallback() {
               @Override
               public void onLoad() {
                  banners.add(bn);
                  CommentViewActivity.this.loadBanners(bannerNum - 1, banners, callback);
               }

               @Override
               public void onError(String message) {
                  banners.add(bn);
                  CommentViewActivity.this.loadBanners(bannerNum - 1, banners, callback);
               }
            });
         }
      }

   }

   /**
    * Binds the row layout's username, usercomment and zannum keys to three views and passes on
    * token, whatever it holds when the list is built inside the load callback.
    */
   public SimpleListAdapter createAdapter(ArrayList<Map<String, Object>> dataList) {
      return new SimpleListAdapter(this, dataList, ResLayout.rentebex_comment_view_item, new String[]{"username", "usercomment", "zannum"}, new int[]{ResId.comment_item_username, ResId.comment_item_usercomment, ResId.comment_item_zannum}, this.token);
   }

   /**
    * True in two cases. With one or two comments, only the last row is chosen. With four or more,
    * rows 1, 7 and 14 are chosen and nothing from 15 on. Exactly three comments gives no banner
    * row. Example: size 2 is true only at i = 1; size 20 is true at i = 1, 7 and 14.
    */
   public final Boolean isBannerPosition(int i) {
      return Boolean.valueOf((this.comments.size() <= 0 || this.comments.size() > 2 || i != this.comments.size() - 1) && (3 >= this.comments.size() || i >= 15 || i != 1 && i != 7 && i != 14)?false:true);
   }

   public void hideKeyboard() {
      InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
   }

   /**
    * Returns one map per comment, in order, with the CommentItem under commentdata and a random
    * double under icon. Banner views are attached only if the first loaded banner has a view; if
    * it has none, no row gets a banner, even when later banners do.
    */
   public final ArrayList<Map<String, Object>> buildItems() {
      ArrayList items = new ArrayList();
      if(this.comments != null && this.comments.size() != 0) {
         for(int i = 0; i < this.comments.size(); ++i) {
            this.isBannerPosition(i);
            HashMap item = new HashMap();
            item.put("commentdata", this.comments.get(i));
            item.put("icon", Double.valueOf(Math.random()));
            if(this.banners != null && this.banners.size() != 0 && this.banners.get(0).getView() != null) {
               // For one or two comments, the first banner goes on the last row.
               if(this.comments.size() <= 2) {
                  if(this.isBannerPosition(i)) {
                     item.put("bannerview", this.banners.get(0).getView());
                  }
               } else if(2 < i && i < 8) {
                  if(this.isBannerPosition(i) && this.banners.size() > 1) {
                     item.put("bannerview", this.banners.get(1).getView());
                  }
               } else if(8 <= i && i < 15) {
                  if(this.isBannerPosition(i) && this.banners.size() > 2) {
                     item.put("bannerview", this.banners.get(2).getView());
                  }
               } else if(this.isBannerPosition(i) && this.banners.size() > 0) {
                  item.put("bannerview", this.banners.get(0).getView());
               }
            }

            items.add(item);
         }

         return items;
      } else {
         return items;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(ResLayout.rentebex_comment_view);
      this.commentRoot =  this.findViewById(ResId.comment_view);
      this.pageNumView =  this.findViewById(ResId.comment_title_pagenum);
      this.sendButton =  this.findViewById(ResId.comment_sendcomment);
      this.closeButton = this.findViewById(ResId.comment_title_closebtu);
      this.editView = this.findViewById(ResId.comment_editview);
      this.listView =  this.findViewById(ResId.comment_listview);
      this.titleLayout = this.findViewById(ResId.comment_title_layout);
      this.emptyTipsView = this.findViewById(ResId.comment_tips);
      this.loadTipsView = this.findViewById(ResId.comment_load_tips);
      this.editedTipsView = this.findViewById(ResId.coment_edited_tips);
      if(this.editView != null) {
         // The login reminder shows only when token is null; the text "null" and an empty string
         // do not trigger it.
         this.editView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               if(CommentViewActivity.this.token == null) {
                  AppUtil.showToast("需要登录后才可以评论哦！");
               }

            }
         });
      }

      this.banners = new ArrayList();
      // The title stays hidden until the list callback shows it, and it stays hidden for good when
      // there are no comments.
      this.titleLayout.setVisibility(View.GONE);
      String levelKey = this.getIntent().getStringExtra("levelKey");
      String group = this.getIntent().getStringExtra("group");
      // The list request starts before token is read, and the adapter built in its callback reads
      // token later.
      this.loadComments(levelKey, group);
       this.token = this.getIntent().getStringExtra("token");
      // A token counts only if it is non-null, not the text "null" and not empty; otherwise the
      // screen becomes read-only.
      if(this.token != null && !this.token.equals("null") && !this.token.equals("")) {
         this.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

               CommentViewActivity.this.hideKeyboard();
               String currText = CommentViewActivity.this.editView.getText().toString();
               // Text under 15 characters is refused before any request; for example, a
               // 14-character comment only shows the toast.
               if(currText.length() < 15) {
                  AppUtil.showToast("评论失败，请发表满15字的评论！");
                  return;
               }

               if(currText.length() != 0 && currText != "") {

                  // The submission carries the same group and levelKey extras as the list request,
                  // the literal "null" for avatar and parentId, the typed text and the token.
                  Map<String, Object> requestData = new HashMap();
                  requestData.put("group", CommentViewActivity.this.getIntent().getStringExtra("group"));
                  requestData.put("levelKey", CommentViewActivity.this.getIntent().getStringExtra("levelKey"));
                  requestData.put("avatar", "null");
                  requestData.put("content", currText);
                  requestData.put("parentId", "null");
                  requestData.put("token",CommentViewActivity.this.token);
                  ApiClient.post("level/api/commentSubmit", requestData, new HttpCallback() {
                     public void onSuccess(JSONObject res) {
                        try {
                           // On code 0 the input is hidden and the send button made unclickable;
                           // any other code gives no feedback.
                           if(res.getInt("code") == 0) {
                              AppUtil.showToast("评论成功，管理员审核后才能展示!");
                              CommentViewActivity.this.editView.setClickable(false);
                              CommentViewActivity.this.editView.setVisibility(View.GONE);
                              CommentViewActivity.this.sendButton.setClickable(false);
                              CommentViewActivity.this.editedTipsView.setVisibility(View.VISIBLE);
                           }
                        } catch (JSONException e) {
                           e.printStackTrace();
                        }

                     }

                     public void onError(String err) {
                        Logger.error(StrUtil.concat("评论失败：", err));
                     }
                  }, "YOUR_API_SIGN_KEY");
               } else {
                  AppUtil.showToast("评论失败，评论内容不能为空！");
               }
            }
         });
      } else {
         this.sendButton.setVisibility(View.GONE);
         this.editView.setVisibility(View.GONE);
         this.editedTipsView.setVisibility(View.VISIBLE);
         this.editedTipsView.setText("快来看看小伙伴都说了啥！");
      }

      this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
      // A background tap closes the screen like the close button does, but it neither notifies nor
      // clears GameSdk.commentCallback.
      this.commentRoot.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            CommentViewActivity.this.finish();
            CommentViewActivity.this.banners = null;
            GameSdk.instance.closeBanner();
         }
      });
      // Closing drops the banner list, asks GameSdk to close its banner, then calls
      // commentCallback once and clears it.
      this.closeButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            CommentViewActivity.this.finish();
            CommentViewActivity.this.banners = null;
            GameSdk.instance.closeBanner();
            if(GameSdk.commentCallback != null) {
               GameSdk.commentCallback.onClose();
            }

            GameSdk.commentCallback = null;
         }
      });
   }
}
