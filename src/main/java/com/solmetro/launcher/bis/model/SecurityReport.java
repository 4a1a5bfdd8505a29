package com.solmetro.launcher.bis.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class that represents an entire security report
 */
public class SecurityReport {

  private final Date date;
  private final String name;
  /**
   * Gets one entry per putStatus call. Putting the same id twice lists it twice, while only the
   * latest status is kept.
   */
  private final List<Integer> orderedIds = new ArrayList<>();
  private final Map<Integer, SecurityStatus> statuses = new HashMap<>();
  private final Map<Integer, List<Detail>> details = new HashMap<>();
  private final Map<Integer, String> titles = new HashMap<>();

  /**
   * Create a security report
   *
   * @param date report date
   * @param name report name
   */
  public SecurityReport(Date date, String name) {
    this.date = date;
    this.name = name;
  }

  /**
   * Get details for a specific category id
   * @param id category id
   * @return details for given id, never null
   */
  public List<Detail> getDetails(int id) {
    List<Detail> detailList = details.get(id);
    // The fallback empty list is immutable, while stored lists can be modified.
    return (detailList != null) ? detailList : Collections.<Detail>emptyList();
  }

  /**
   * Get status for a specific category id
   *
   * @param id category id
   * @return status for given id
   */
  public SecurityStatus getStatus(int id) {
    if (!statuses.containsKey(id)) {
      return SecurityStatus.NONE;
    }
    return statuses.get(id);
  }

  /**
   * Add a status with a category id
   *
   * @param id category id
   * @param status status for given id
   */
  public SecurityReport putStatus(int id, SecurityStatus status) {
    statuses.put(id, status);
    orderedIds.add(id);
    // Sorts descending by severity. The sort is stable, so ties keep insertion order. Example:
    // putStatus(1, LOW), (2, CRITICAL), (3, LOW) gives [2, 1, 3].
    Collections.sort(orderedIds, new Comparator<Integer>() {
      @Override
      public int compare(Integer tested, Integer pattern) {
        return statuses.get(pattern).ordinal() - statuses.get(tested).ordinal();
      }
    });

    return this;
  }

  public Date getDate() {
    return date;
  }

  public SecurityReport addDetail(int id, String detail, SecurityStatus status) {
    List<Detail> idDetails = details.get(id);
    if (idDetails == null) {
      // Created on the first detail for an id. Details keep the order in which they were added.
      idDetails = new LinkedList<>();
      details.put(id, idDetails);
    }
    idDetails.add(new Detail(detail, status));
    return this;
  }

  public List<Integer> getOrderedIds() {
    // Returns the live list, not a copy.
    return orderedIds;
  }

  public String getTitle(int id) {
    // Nothing in this class fills titles, so this returns null.
    return titles.get(id);
  }

  public String getName() {
    return name;
  }

  /**
   * Class that represents securtiy details for an item inside a report
   */
  public static class Detail {
    String text;
    SecurityStatus status;

    /**
     * Create Detail object
     *
     * @param text detail as string
     * @param status detail status
     */
    Detail(String text, SecurityStatus status) {
      this.text = text;
      this.status = status;
    }

    public String getText() {
      return text;
    }

    public SecurityStatus getStatus() {
      return status;
    }
  }
}
