/*
 * Room database whose only entity is the logs table, at schema version 1. logsDao supplies its
 * queries.
 */
package ua.telratro.norrerix.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import ua.telratro.norrerix.tables.Logs;

/**
 * The history of results.
 */
@Database(entities = {Logs.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract LogsDao logsDao();
}
