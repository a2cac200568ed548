/*
 * Wraps products for analytics events. Each item copies the product's id and name when built and
 * prints as "id:name", which is how AnalyticsEvent lists show it in the log.
 */
package me.welretor.analytics;

import me.welretor.db.model.Product;

public final class AnalyticsItems {

    public static class ProductItem {
        private final String id;
        private final String name;

        public ProductItem(Product product) {
            id = product.getId();
            name = product.getName();
        }

        @Override
        public String toString() {
            return id + ":" + name;
        }
    }
}
