/*
 * Three constants, each fixed at construction to one SolrSort value that getSolrSort returns.
 */
package com.valnoro.api.sdk.enums;

public enum
ApiFavoriteItemOrder {
	STARRED_DATE(SolrSort.SCORE),
	MODIFIED_DATE(SolrSort.LAST_UPDATED),
	NAME(SolrSort.FILE_NAME);

	private final SolrSort solrSort;

	ApiFavoriteItemOrder(SolrSort solrSort) {
		this.solrSort = solrSort;
	}

	public SolrSort getSolrSort() {
		return solrSort;
	}

}
