// Stand-in for an unavailable library's callback, written from its caller (FavoritesManager.addFavorite).
package com.a.a.a;

public abstract class a_2 {
    public abstract void onAdded();
}
