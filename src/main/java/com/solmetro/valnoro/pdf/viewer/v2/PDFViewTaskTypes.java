package com.solmetro.valnoro.pdf.viewer.v2;

/**
 * Enums PDF View Task types.
 */
enum PDFViewTaskTypes {
    /**
     * Package-private, so only classes in this package can name these task types.
     */
    NONE,
    PROCESS_VISIBLE_PAGE_UPDATED,
    SEARCH,
    LOAD_PAGE_REGION,
}
