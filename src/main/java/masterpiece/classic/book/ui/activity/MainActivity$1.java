package masterpiece.classic.book.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes the title bar transparent while the list is at the top, then fades it in as the first item
 * scrolls under it.
 */
final class MainActivity$1
  extends RecyclerView.OnScrollListener
{
  final MainActivity mainActivity;

  MainActivity$1(MainActivity paramMainActivity) {
    this.mainActivity = paramMainActivity;
  }
  
  @Override
  public final void onScrollStateChanged(RecyclerView paramRecyclerView, int paramInt)
  {
    super.onScrollStateChanged(paramRecyclerView, paramInt);
  }
  
  @Override
  public final void onScrolled(RecyclerView paramRecyclerView, int paramInt1, int paramInt2)
  {
    super.onScrolled(paramRecyclerView, paramInt1, paramInt2);

    RecyclerView.LayoutManager layoutManager = paramRecyclerView.getLayoutManager();
    if (layoutManager != null)
    {
      // This is the view at adapter position 0, the header. Once it has scrolled off, or with no
      // rows laid out, nothing changes.
      View firstView = ((LinearLayoutManager) layoutManager).findViewByPosition(0);
      if (firstView == null) {
        return;
      }
      // The fade range is the first item's height minus the title bar height. With a 600 px item
      // and a 100 px bar, the range is 500 px and y = -250 gives alpha 0.5. If the range is 0 or
      // less, this branch is never taken, so the division below never divides by zero.
      if (Math.abs(firstView.getY()) - (firstView.getHeight() - this.mainActivity.titleBar.getHeight()) < 0.0F)
      {
        this.mainActivity.titleBar.setAlpha(Math.abs(firstView.getY()) / (firstView.getHeight() - this.mainActivity.titleBar.getHeight()));
        // While the bar is fading, its buttons are hidden so that transparent buttons cannot be
        // tapped.
        this.mainActivity.settingsItem.showInTitleBar = false;
        this.mainActivity.bookmarkItem.showInTitleBar = false;
        this.mainActivity.coolAppsItem.showInTitleBar = false;
        this.mainActivity.titleBar.refresh();
      }
      else
      {
        // Once scrolled past the range, the bar is fully opaque and its buttons are shown again.
        this.mainActivity.titleBar.setAlpha(1.0F);
        this.mainActivity.settingsItem.showInTitleBar = true;
        this.mainActivity.bookmarkItem.showInTitleBar = true;
        this.mainActivity.coolAppsItem.showInTitleBar = true;
        this.mainActivity.titleBar.refresh();
      }
    }
  }
}
