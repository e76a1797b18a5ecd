/*
 * Shows details for one product. onCreate reads the product id and calls loadProduct, which
 * queries the repository with the current account token and hands the result to a
 * ProductInfoCallback. populateViews fills the image, title and description from the product field
 * and wires up the buy button. It does nothing while product is null, so the field must be
 * assigned before it is called.
 */
package com.torletro.beautycircle.controller.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.Product;
import com.torletro.beautycircle.model.network.ProductFilterRepository;
import com.torletro.beautycircle.utility.AccountManager;
import com.nostra13.universalimageloader.UICImageView;

import java.util.UUID;

public class ProductInfoActivity extends BaseActivity {

    /**
     * Static, so it is created once per class load and shared by every instance of this activity.
     */
    public static final UUID sessionId = UUID.randomUUID();
    Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_product_info);
        // Falls back to -1 when the extra is missing, and that value is passed unchanged to the
        // query.
        long productId = getIntent().getLongExtra("ProductId", -1L);
        setTopBarTitle(R.string.bc_products_title);
        loadProduct(productId);
    }

    private void loadProduct(final long productId) {
        ProductFilterRepository.queryProduct(productId, AccountManager.getAccountToken()).done(new ProductInfoCallback(this, productId));
    }

    final void populateViews() {
        if (product != null) {
            // Each view is null-checked, so a layout without one of these ids simply skips that
            // field.
            UICImageView img = (UICImageView) this.findViewById(R.id.productInfoImage);
            if (img != null)
                img.setImageURI(Uri.parse(product.imgOriginal));

            TextView text = (TextView) this.findViewById(R.id.productInfoTitle);
            if (text != null)
                text.setText(product.displayTitle);

            text = (TextView) this.findViewById(R.id.productInfoDesc);
            if (text != null)
                text.setText(product.description);

            View bTn = this.findViewById(R.id.productInfoBuyBtn);
            if (bTn != null) {
                // The buy listener is attached only when the product has a store link; otherwise
                // the button gets no listener here.
                if (product.productStoreLink != null)
                    bTn.setOnClickListener(new BuyClickListener(this));
            }
        }
    }

}
