/*
 * Holds one service order's fields and writes them to the ORDEMSERVICO table. salvar fills in
 * defaults, stamps the current company and seller, and strips accents from the free-text fields.
 * It then updates the row when CD_OSMV is set, or inserts a new row and reads back its key. Each
 * call opens and closes its own connection.
 */
package br.com.obvevik.forcavendas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Date;

public class OrdemServico {

    /**
     * Null until the order is saved. salvar sets it after a successful insert, and a non-null
     * value makes the next save an update.
     */
    public Integer CD_OSMV;
    public Integer CD_EMPRESA;
    public String NR_OS;
    public Date DH_CADASTRO;
    public String DS_DEFEITO;
    public String DS_EQUIPAMENTO;
    public String NR_CLIENTECGCCPF;
    public Integer CD_VENDEDOR;
    public BigDecimal VR_TOTALBRUTO;
    public String FG_SITUACAO;
    public String CD_TECNICO;
    public String DS_DIAGNOSTICO;
    public Date DT_AUTORIZADO;
    public Date DT_CANCELAMENTO;
    public Date DT_DIAGNOSTICO;
    public Date DT_ENTLABORATORIO;
    public Date DT_SAILABORATORIO;
    public Date DT_ENTREGA;
    public Date DT_VENCTOGARANTIA;
    public Date DT_PREVISAOENTREGA;

    /**
     * Returns true when a row was updated or inserted. Null text fields become '', a null
     * DH_CADASTRO becomes the current time, and a null total becomes 0, so these columns are not
     * written as null. The connection is opened on Funcoes.context.
     */
    public Boolean salvar(Context context) {

        CD_EMPRESA = Empresa.codigo;
        CD_VENDEDOR = Vendedor.codigo;

        if (DH_CADASTRO == null) {
            DH_CADASTRO = new Date();
        }
        if (DS_DEFEITO == null) {
            DS_DEFEITO = "";
        }
        if (DS_EQUIPAMENTO == null) {
            DS_EQUIPAMENTO = "";
        }
        if (DS_DIAGNOSTICO == null) {
            DS_DIAGNOSTICO = "";
        }
        if (NR_OS == null) {
            NR_OS = "";
        }
        if (VR_TOTALBRUTO == null) {
            VR_TOTALBRUTO = new BigDecimal(0);
        }

        DS_DEFEITO = Funcoes.removerAcentos(DS_DEFEITO);
        DS_EQUIPAMENTO = Funcoes.removerAcentos(DS_EQUIPAMENTO);
        DS_DIAGNOSTICO = Funcoes.removerAcentos(DS_DIAGNOSTICO);

        Boolean Retorno;
        DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
        SQLiteDatabase conexao = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("CD_EMPRESA", String.valueOf(CD_EMPRESA));
        values.put("NR_OS", NR_OS);
        // The date is stored as text in the form yyyy-MM-dd HH:mm:ss.
        values.put("DH_CADASTRO", Funcoes.DateToStr(DH_CADASTRO, "yyyy-MM-dd HH:mm:ss"));
        values.put("DS_DEFEITO", DS_DEFEITO);
        values.put("DS_EQUIPAMENTO", DS_EQUIPAMENTO);
        values.put("DS_DIAGNOSTICO", DS_DIAGNOSTICO);
        // Only the client document number has its leading zeros removed.
        values.put("NR_CLIENTECGCCPF", Funcoes.removeZerosEsquerda(NR_CLIENTECGCCPF));
        values.put("CD_VENDEDOR", CD_VENDEDOR);
        values.put("VR_TOTALBRUTO", String.valueOf(VR_TOTALBRUTO));
        values.put("FG_SITUACAO", FG_SITUACAO);

        if (CD_OSMV != null) {
            values.put("CD_OSMV", CD_OSMV);
        }

        if (CD_OSMV != null) {
            Retorno = conexao.update("ORDEMSERVICO", values, "CD_OSMV = ?", new String[]{String.valueOf(CD_OSMV)}) > 0;
        } else {
            Retorno = conexao.insert("ORDEMSERVICO", null, values) > 0;
            if (Retorno) {
                // The new key is taken as the highest CD_OSMV in the table, read on the same
                // connection right after the insert.
                Cursor cursorUltimoCD = conexao.rawQuery("select CD_OSMV from ORDEMSERVICO order by CD_OSMV desc limit 1", new String[]{});
                cursorUltimoCD.moveToFirst();
                CD_OSMV = cursorUltimoCD.getInt(cursorUltimoCD.getColumnIndex("CD_OSMV"));
                cursorUltimoCD.close();
            }
        }
        // The connection is closed on both the update path and the insert path before the result
        // is returned.
        conexao.close();
        dbHelper.close();

        return Retorno;

    }
}
