package ua.telratro.norrerix.tables;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored result: when it was made, the user's comment (entry) and "expression = result"
 * (description).
 */
@Entity(tableName = "logs")
public class Logs {
    @PrimaryKey(autoGenerate = true)
    public int log_id;

    public long date;

    public String entry = "";

    public String description = "";
}
