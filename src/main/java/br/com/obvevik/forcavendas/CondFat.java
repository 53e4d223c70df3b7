/*
 * Holds one billing condition row from CONDFAT and loads it for the current company through
 * getCondFatByCd, which fills the fields of the instance it is called on. The getter and setter
 * pairs only read and write those fields. vrMinimoVenda is never read from the database, so it
 * keeps whatever its setter stored. Callers must check the result: null when no row matches, and
 * this same instance when a row is found or when an error occurred.
 */
package br.com.obvevik.forcavendas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CondFat {

    private Integer cdCondFatMv;
    private Integer cdCondFatFv;
    private Integer cdCondFat;
    private String dsCondFat;
    private Integer cdEmpresa;
    /**
     * Both percentages are read with getInt, so a fractional stored value loses its decimals, for
     * example 2.5 becomes 2.
     */
    private Integer pcAcrescimo;
    private Integer pcDesconto;
    private Integer vrMinimoVenda;
    private String fgPermiteDescto;
    private String fgAvista;

    /**
     * Queries by code and Empresa.codigo and copies the first matching row into this object's
     * fields. On an exception it shows a message and returns this, which may be half filled or
     * still hold values from an earlier lookup.
     */
    public CondFat getCondFatByCd(Integer piCdCondFat){

        try{

            Cursor cursorCondFat;
            DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
            SQLiteDatabase conexao = dbHelper.getWritableDatabase();

            cursorCondFat = conexao.rawQuery("Select * From CONDFAT Where CONDFAT.CD_CONDFAT = ? and CONDFAT.CD_EMPRESA = ?",
                    new String[]{String.valueOf(piCdCondFat), String.valueOf(Empresa.codigo)});

            // On an empty cursor moveToFirst just returns false, and the count check below decides
            // the result.
            cursorCondFat.moveToFirst();

            try {
                // If several rows match, only the first one is copied.
                if (cursorCondFat.getCount() > 0){
                    this.cdCondFatMv = cursorCondFat.getInt(cursorCondFat.getColumnIndex("CD_CONDFATMV"));
                    this.cdCondFatFv = cursorCondFat.getInt(cursorCondFat.getColumnIndex("CD_CONDFATFV"));
                    this.cdCondFat = cursorCondFat.getInt(cursorCondFat.getColumnIndex("CD_CONDFAT"));
                    this.dsCondFat = cursorCondFat.getString(cursorCondFat.getColumnIndex("DS_CONDFAT"));
                    this.cdEmpresa = cursorCondFat.getInt(cursorCondFat.getColumnIndex("CD_EMPRESA"));

                    this.pcAcrescimo = cursorCondFat.getInt(cursorCondFat.getColumnIndex("PC_ACRESCIMO"));
                    this.pcDesconto = cursorCondFat.getInt(cursorCondFat.getColumnIndex("PC_DESCONTO"));

                    this.fgPermiteDescto = cursorCondFat.getString(cursorCondFat.getColumnIndex("FG_PERMITEDESCTO"));
                    this.fgAvista = cursorCondFat.getString(cursorCondFat.getColumnIndex("FG_AVISTA"));

                    return this;
                } else{
                    return null;
                }
            } finally {
                // Cursor, connection and helper are closed on both return paths before the result
                // reaches the caller.
                cursorCondFat.close();
                conexao.close();
                dbHelper.close();
            }

        } catch (Exception e) {
            Log.d("Script", e.getMessage());
            Funcoes.showMessage("Não foi possível obter a condição de faturamento. (getcondFatById) " + e.getMessage());
            return this;
        }

    }

    public Integer getCdCondFatMv() {
        return cdCondFatMv;
    }

    public void setCdCondFatMv(Integer cdCondFatMv) {
        this.cdCondFatMv = cdCondFatMv;
    }

    public Integer getCdCondFatFv() {
        return cdCondFatFv;
    }

    public void setCdCondFatFv(Integer cdCondFatFv) {
        this.cdCondFatFv = cdCondFatFv;
    }

    public Integer getCdCondFat() {
        return cdCondFat;
    }

    public void setCdCondFat(Integer cdCondFat) {
        this.cdCondFat = cdCondFat;
    }

    public String getDsCondFat() {
        return dsCondFat;
    }

    public void setDsCondFat(String dsCondFat) {
        this.dsCondFat = dsCondFat;
    }

    public Integer getCdEmpresa() {
        return cdEmpresa;
    }

    public void setCdEmpresa(Integer cdEmpresa) {
        this.cdEmpresa = cdEmpresa;
    }

    public Integer getPcAcrescimo() {
        return pcAcrescimo;
    }

    public void setPcAcrescimo(Integer pcAcrescimo) {
        this.pcAcrescimo = pcAcrescimo;
    }

    public Integer getPcDesconto() {
        return pcDesconto;
    }

    public void setPcDesconto(Integer pcDesconto) {
        this.pcDesconto = pcDesconto;
    }

    /**
     * Filled only through setVrMinimoVenda, since the database lookup does not set it.
     */
    public Integer getVrMinimoVenda() {
        return vrMinimoVenda;
    }

    public void setVrMinimoVenda(Integer vrMinimoVenda){
        this.vrMinimoVenda = vrMinimoVenda;
    }

    public String getFgPermiteDescto() {
        return fgPermiteDescto;
    }

    public void setFgPermiteDescto(String fgPermiteDescto) {
        this.fgPermiteDescto = fgPermiteDescto;
    }

    public String getFgAvista() {
        return fgAvista;
    }

    public void setFgAvista(String fgAvista) {
        this.fgAvista = fgAvista;
    }
}
