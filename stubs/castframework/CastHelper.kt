// Stand-in for the Google Cast framework's CastButtonFactory: puts the media route (cast) item into a menu.
package castframework

import android.content.Context
import android.view.Menu
import android.view.MenuItem

object CastHelper {
    /**
     * A missing item is added with the title "Cast"; CastButtonFactory throws
     * IllegalArgumentException instead.
     */
    fun setUpMediaRouteButton(context: Context, menu: Menu, menuItemId: Int): MenuItem =
        menu.findItem(menuItemId) ?: menu.add(Menu.NONE, menuItemId, Menu.NONE, "Cast")
}
