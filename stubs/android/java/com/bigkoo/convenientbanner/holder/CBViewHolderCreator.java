// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner): CBViewHolderCreator,
// a factory giving one Holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H extends Holder> {
    H createHolder();
}
