/*
 * Loads one sales region row from the local SQLite table REGIAOVENDA into this object and exposes
 * its fields through plain getters and setters. The lookup filters by region code and by the
 * static Empresa.codigo, so the company code must be set before calling it. The caller gets back
 * the same instance it called on, filled in, or null when no row matches.
 */
package br.com.obvevik.forcavendas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;

public class RegiaoVenda {
    private Integer CD_REGIAOVENDAMV;
    private Integer CD_REGIAOVENDA;
    private String DS_REGIAOVENDA;
    private BigDecimal PC_ACRESCIMO;
    private BigDecimal PC_DESCONTO;
    private Integer CD_EMPRESA;

    /**
     * Fills the receiver's own fields rather than building a new object. When the query finds no
     * row it returns null and the fields keep whatever values they held. When any step throws, the
     * error is shown and the receiver is returned anyway.
     */
    public RegiaoVenda getRegiaoVendaByCd(Integer piCdRegiaoVenda) {
        RegiaoVenda oRegiaoVenda = this;
        try {
            DatabaseHelper banco = new DatabaseHelper(Funcoes.context);
            SQLiteDatabase db = banco.getWritableDatabase();
            Cursor cursor = db.rawQuery("Select * From REGIAOVENDA " +
                    "Where CD_REGIAOVENDA = ? and CD_EMPRESA = ?", new String[]{String.valueOf(piCdRegiaoVenda), String.valueOf(Empresa.codigo)});
            // The count check below handles an empty result, so reading only starts after moving
            // to the first row.
            cursor.moveToFirst();
            try {
                if (cursor.getCount() > 0) {
                    this.CD_REGIAOVENDAMV = cursor.getInt(cursor.getColumnIndex("CD_REGIAOVENDAMV"));
                    this.CD_REGIAOVENDA = cursor.getInt(cursor.getColumnIndex("CD_REGIAOVENDA"));
                    this.DS_REGIAOVENDA = cursor.getString(cursor.getColumnIndex("DS_REGIAOVENDA"));
                    // The percentage passes through a double, and BigDecimal.valueOf formats it
                    // with Double.toString, so a stored 2.5 becomes 2.5 with scale 1.
                    this.PC_ACRESCIMO = BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex("PC_ACRESCIMO")));
                    this.PC_DESCONTO = BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex("PC_DESCONTO")));
                    this.CD_EMPRESA = cursor.getInt(cursor.getColumnIndex("CD_EMPRESA"));
                }
                else oRegiaoVenda = null;
            } finally {
                // Closing in finally releases the cursor, database and helper on both the found
                // and not-found paths.
                cursor.close();
                db.close();
                banco.close();
            }
        } catch (Exception e) {
            // Failures are logged and shown to the user but not rethrown.
            Log.d("Script", e.getMessage());
            Funcoes.showMessage("Não foi possível obter a condição de faturamento. (getcondFatById) " + e.getMessage());
        }
        return oRegiaoVenda;
    }

    public Integer getCD_REGIAOVENDAMV() {
        return CD_REGIAOVENDAMV;
    }

    public void setCD_REGIAOVENDAMV(Integer CD_REGIAOVENDAMV) {
        this.CD_REGIAOVENDAMV = CD_REGIAOVENDAMV;
    }

    public Integer getCD_REGIAOVENDA() {
        return CD_REGIAOVENDA;
    }

    public void setCD_REGIAOVENDA(Integer CD_REGIAOVENDA) {
        this.CD_REGIAOVENDA = CD_REGIAOVENDA;
    }

    public String getDS_REGIAOVENDA() {
        return DS_REGIAOVENDA;
    }

    public void setDS_REGIAOVENDA(String DS_REGIAOVENDA) {
        this.DS_REGIAOVENDA = DS_REGIAOVENDA;
    }

    public BigDecimal getPC_ACRESCIMO() {
        return PC_ACRESCIMO;
    }

    public void setPC_ACRESCIMO(BigDecimal PC_ACRESCIMO) {
        this.PC_ACRESCIMO = PC_ACRESCIMO;
    }

    public BigDecimal getPC_DESCONTO() {
        return PC_DESCONTO;
    }

    public void setPC_DESCONTO(BigDecimal PC_DESCONTO) {
        this.PC_DESCONTO = PC_DESCONTO;
    }

    public Integer getCD_EMPRESA() {
        return CD_EMPRESA;
    }

    public void setCD_EMPRESA(Integer CD_EMPRESA) {
        this.CD_EMPRESA = CD_EMPRESA;
    }
}
