/*
 * Gives callers single-call ORMLite access to the Concern table: insert, look up by id, update,
 * change a row's id, delete one or all, list all, and filter by userid. The Dao comes from the
 * shared AppDataBaseHelper in the constructor and stays null if that lookup fails. Each failure is
 * printed and becomes 0, null or no effect instead of an exception.
 */
package com.rc.health.home.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.rc.health.db.AppDataBaseHelper;
import com.rc.health.home.bean.Concern;

import java.sql.SQLException;
import java.util.List;

public class ConcernDao {

  private Dao<Concern, Integer> concernDao;//or any id type
  private AppDataBaseHelper helper;
  private Context context;

  public ConcernDao(Context context) {
    this.context=context;
    helper=AppDataBaseHelper.getInstance(context);
    try {
      concernDao=helper.getDao(Concern.class);
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * 将关注添加到表
   * @param concern
   * @return
   */
  public int addConcern(Concern concern){
    int id=0;
    try {
      // create reports rows inserted, so 1 on success and 0 after a caught exception.
      id=concernDao.create(concern);
    }
    catch (Exception e){
      e.printStackTrace();
    }
    return id;
  }

  /**
   * 使用关注id查询关注
   * @param id
   * @return
   */
  public Concern findConcern(int id){
    Concern concern=null;
    try {
      concern=concernDao.queryForId(id);
    }
    catch (Exception e){
      e.printStackTrace();
    }
    return concern;
  }

  /**
   * 通过对象来修改关注
   * @param concern
   */
  public void updateConcern(Concern concern) {
    try {
      concernDao.update(concern);
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * 将关注的id修改为新的id
   * @param concern
   * @param id
   */
  public void updateUserByID(Concern concern,Integer id){
    try {
      // updateId moves the row's primary key to id, so later findConcern calls must use the new
      // id.
      concernDao.updateId(concern,id);
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * 通过对象来删除单个关注
   * @param concern
   */
  public void deleteCocern(Concern concern) {
    try {
        concernDao.delete(concern);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 删除所有关注
   */
  public void deleteAll(){
    try {
      // Loads every concern through listAll, then deletes that list in one call.
      concernDao.delete(listAll());
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * 查询所有关注
   * @return
   */
  public List<Concern> listAll(){
    List<Concern> list=null;
    try {
      list=concernDao.queryForAll();
    }
    catch (Exception e){
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 通过userid来查询同一用户的关注
   * @param userid
   * @return
   */
  public List<Concern> listByUserId(int userid){
    List<Concern> list=null;
    try {
      // Matches rows whose userid column equals userid; only SQLException is caught, so unchecked
      // exceptions reach the caller.
      list=concernDao.queryBuilder().where()
              .eq("userid",userid)
              .query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }


}
