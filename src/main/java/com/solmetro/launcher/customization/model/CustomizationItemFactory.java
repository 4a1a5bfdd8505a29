package com.solmetro.launcher.customization.model;

import java.util.Collection;
import java.util.List;

public interface CustomizationItemFactory<I, A> {
    List<I> createItems(Collection<A> apps);
}
