/*
 * Room queries on the logs table: read all rows, insert one, delete by id, or change only a row's
 * comment by id.
 */
package ua.telratro.norrerix.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import ua.telratro.norrerix.tables.Logs;

@Dao
public interface LogsDao {
    @Query("SELECT * FROM logs")
    List<Logs> getListAll();

    @Insert
    void insert(Logs logs);

    @Query("DELETE FROM logs WHERE log_id = :id")
    void deleteRecord(int id);

    @Query("UPDATE logs SET entry = :entry WHERE log_id = :id")
    void updateEntry(int id, String entry);
}
