/*
 * Gives callers single-call ORMLite access to the SearchHistory table: insert, look up by id,
 * update, delete one or all, list all, and filter on a text column. The Dao comes from the shared
 * AppDataBaseHelper; if that lookup fails the field stays null. Each method prints its error and
 * returns a default (0, null or no effect) rather than throwing.
 */
package com.rc.health.home.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.rc.health.db.AppDataBaseHelper;
import com.rc.health.home.bean.SearchHistory;

import java.sql.SQLException;
import java.util.List;

public class SearchHistoryDao {

  private Dao<SearchHistory, Integer> searchHistoryDao;//or any id type
  private AppDataBaseHelper helper;
  private Context context;

  public SearchHistoryDao(Context context) {
    this.context=context;
    helper=AppDataBaseHelper.getInstance(context);
    try {
      searchHistoryDao=helper.getDao(SearchHistory.class);
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * 将搜索记录添加到表
   * @param searchHistory
   * @return
   */
  public int addSearchHistory(SearchHistory searchHistory) {
    int id=0;
    try {
      // Returns the inserted-row count from create, 1 normally, 0 when an exception is caught.
      id=searchHistoryDao.create(searchHistory);
    }
    catch (Exception e){
      e.printStackTrace();
    }
    return id;
  }

  /**
   * 使用id查询搜索记录
   * @param id
   * @return
   */
  public SearchHistory findsearchHistory(int id){
    SearchHistory searchHistory=null;
    try {
      // Null means no row with that id, or a caught failure.
      searchHistory=searchHistoryDao.queryForId(id);
    }
    catch (Exception e){
      e.printStackTrace();
    }
    return searchHistory;
  }

  /**
   * 修改搜索记录
   * @param searchHistory
   */
  public void updateSearchHistory(SearchHistory searchHistory){
    try {
      searchHistoryDao.update(searchHistory);
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * 删除单个搜索记录
   * @param searchHistory
   */
  public void deleteSearchHistory(SearchHistory searchHistory){
    try {
      searchHistoryDao.delete(searchHistory);
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * 删除所有搜索记录
   */
  public void deleteAllSearchHistory(){
    try {
      // Clears the table by fetching it with listAll and deleting the returned list.
      searchHistoryDao.delete(listAll());
    }
    catch (Exception e){
      e.printStackTrace();
    }

  }

  /**
   * 查询所有搜索记录
   * @return
   */
  public List<SearchHistory> listAll(){
    List<SearchHistory> list=null;
    try {
      list=searchHistoryDao.queryForAll();
    }
    catch (Exception e){
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 通过word查询搜索记录
   * @param word
   * @return
   */
  public List<SearchHistory> listByword(String word){

    List<SearchHistory> list=null;
    try {
      // Filters on the column named "world" with an exact match, so only equal strings are
      // returned; only SQLException is caught.
      list=searchHistoryDao.queryBuilder().where()
              .eq("world",word)
              .query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }



}
