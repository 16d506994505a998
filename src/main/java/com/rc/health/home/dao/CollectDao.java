/*
 * Gives callers single-call ORMLite access to the Collect table: insert, look up by id, update,
 * delete one or all, list all, and filter by shareid. The constructor gets the Dao from the shared
 * AppDataBaseHelper, and every method then uses that one field. Errors are printed and turned into
 * default results (0, null or no effect), so callers see null or 0 rather than an exception.
 */
package com.rc.health.home.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.rc.health.db.AppDataBaseHelper;
import com.rc.health.home.bean.Collect;

import java.sql.SQLException;
import java.util.List;

public class CollectDao {

    private Dao<Collect, Integer> collectDao;  // or any id type
    private AppDataBaseHelper helper;
    private Context context;

    public CollectDao(Context context) {
        this.context = context;
        helper = AppDataBaseHelper.getInstance(context);
        try {
            // If getDao throws, collectDao stays null and later calls fail inside their own try
            // blocks.
            collectDao = helper.getDao(Collect.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将新建收藏添加到表
     *
     * @param collect
     * @return
     */
    public int addCollect(Collect collect) {
        int id = 0;
        try {

            // ORMLite's create returns the count of rows inserted, so this gives 1 on success and
            // 0 if the insert throws, not the new row's id.
            id = collectDao.create(collect);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 使用id查询收藏
     *
     * @param id
     * @return
     */
    public Collect findCollect(int id) {
        Collect collect = null;
        try {
            // Null here means either no row has this id or the query failed.
            collect = collectDao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collect;
    }

    /**
     * 修改收藏
     */
    public void updateCollect(Collect collect) {
        try {
            collectDao.update(collect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除单个收藏
     *
     * @param collect
     */
    public void deleteCollect(Collect collect) {
        try {
            collectDao.delete(collect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有收藏
     */
    public void deleteAllCollect() {
        try {
            // Deletes by loading every row through listAll and passing that list back to delete.
            collectDao.delete(listAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有收藏
     *
     * @return
     */
    public List<Collect> listAll() {
        List<Collect> list = null;
        try {
            list = collectDao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 通过shareid查询收藏
     *
     * @param shareid
     * @return
     */
    public List<Collect> listByshareId(int shareid) {
        List<Collect> list = null;
        try {
            list = collectDao.queryBuilder().where()
                    .eq("shareid", shareid)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

}
