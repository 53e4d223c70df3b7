/*
 * Holds one general-parameter record and writes it to the PARAMGERAL table. salvar first stamps
 * the record with the current Empresa.codigo, then inserts with CONFLICT_REPLACE, so a row that
 * clashes with an existing one on a unique or primary key replaces it instead of failing. Each
 * call opens and closes its own connection, and the method always returns true because the result
 * of insertWithOnConflict is not checked.
 */
package br.com.obvevik.forcavendas;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ParamGeral {
    private Integer CD_EMPRESA;
    private Integer CD_PARAMGERAL;
    private Boolean FG_ATIVO;
    private String TX_PARAM1;

    public Boolean salvar(Boolean novoRegistro) {

        // Any company code set earlier through setCD_EMPRESA is overwritten here by
        // Empresa.codigo.
        setCD_EMPRESA(Empresa.codigo);

        ContentValues values = new ContentValues();
        values.put("CD_EMPRESA", getCD_EMPRESA());
        values.put("CD_PARAMGERAL", getCD_EMPRESA());
        values.put("FG_ATIVO", getFG_ATIVO());
        values.put("TX_PARAM1", getTX_PARAM1());

        DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
        SQLiteDatabase conexao = dbHelper.getWritableDatabase();

        conexao.insertWithOnConflict("PARAMGERAL", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        conexao.close();
        dbHelper.close();

        return true;
    }



    public Integer getCD_PARAMGERAL() {
        return CD_PARAMGERAL;
    }

    public void setCD_PARAMGERAL(Integer CD_PARAMGERAL) {
        this.CD_PARAMGERAL = CD_PARAMGERAL;
    }

    public Boolean getFG_ATIVO() {
        return FG_ATIVO;
    }

    public void setFG_ATIVO(Boolean FG_ATIVO) {
        this.FG_ATIVO = FG_ATIVO;
    }

    public String getTX_PARAM1() {
        return TX_PARAM1;
    }

    public void setTX_PARAM1(String TX_PARAM1) {
        this.TX_PARAM1 = TX_PARAM1;
    }

    public Integer getCD_EMPRESA() {
        return CD_EMPRESA;
    }

    public void setCD_EMPRESA(Integer CD_EMPRESA) {
        this.CD_EMPRESA = CD_EMPRESA;
    }
}
