/*
 * Maps rows of the ORDEMSERVICOITEM table to objects: salvar writes this instance's fields to the
 * local SQLite database, updating a matching row or inserting a new one, and consultar runs a
 * caller-supplied select and builds one instance per result row. Each call opens its own
 * connection through DatabaseHelper with Funcoes.context and closes it before returning, so no
 * connection is shared between calls. Funcoes.context has to be set before either method runs.
 */
package br.com.obvevik.forcavendas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The public fields mirror the table columns by name; CD_OSITEMMV left null makes salvar look for
 * an existing row before choosing between update and insert.
 */
public class OrdemServicoItem {
    public Integer CD_OSITEMMV;
    public Integer CD_OSMV;
    public String CD_PRODUTO;
    public Integer CD_PRODUTOMV;
    public BigDecimal QT_PRODUTOS;

    /**
     * Returns true only when a row was written. CD_OSITEMMV is not among the written values, and
     * the key of an inserted row is not copied back into the field.
     */
    public Boolean salvar() {

        ContentValues dados = new ContentValues();
        dados.put("CD_OSMV", String.valueOf(CD_OSMV));
        dados.put("CD_PRODUTO", String.valueOf(CD_PRODUTO));
        dados.put("CD_PRODUTOMV", String.valueOf(CD_PRODUTOMV));
        dados.put("QT_PRODUTOS", String.valueOf(QT_PRODUTOS));

        DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
        SQLiteDatabase conexao = dbHelper.getWritableDatabase();

        // Procura um item já gravado para o mesmo produto na mesma OS
        if (CD_OSITEMMV == null) {
            Cursor cursorItem = conexao.rawQuery("select CD_OSITEMMV from ORDEMSERVICOITEM where CD_PRODUTOMV = ? and CD_OSMV = ?", new String[]{String.valueOf(CD_PRODUTOMV), String.valueOf(CD_OSMV)});
            if (cursorItem.getCount() > 0) {
                cursorItem.moveToFirst();
                // Adopting the found key turns the save below into an update, so saving the same
                // product twice for one order changes the stored row instead of adding a second
                // one; with several matches the first row returned wins.
                CD_OSITEMMV = cursorItem.getInt(cursorItem.getColumnIndex("CD_OSITEMMV"));
            }
            cursorItem.close();
        }

        // update returns the number of rows changed and insert returns the new row id or -1 on
        // failure, so both comparisons are true only when a row was actually written.
        Boolean gravou = CD_OSITEMMV != null ?
                conexao.update("ORDEMSERVICOITEM", dados, "CD_OSITEMMV = ?", new String[]{String.valueOf(CD_OSITEMMV)}) > 0
                : conexao.insert("ORDEMSERVICOITEM", null, dados) > 0;
        conexao.close();
        dbHelper.close();
        return gravou;
    }

    /**
     * The SQL must return columns named CD_OSITEMMV, CD_OSMV, QT_PRODUTOS, CD_PRODUTO and
     * CD_PRODUTOMV; an empty result gives an empty list, and the finally block closes the
     * connection even when the query throws.
     */
    public static List<OrdemServicoItem> consultar(String sql, String[] parametros) {

        List<OrdemServicoItem> listaOrdemItem = new ArrayList<OrdemServicoItem>();
        DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
        SQLiteDatabase conexao = dbHelper.getWritableDatabase();
        // Passing null for parametros is allowed for a query without placeholders, since rawQuery
        // then gets an empty array.
        parametros = parametros == null ? new String[]{} : parametros;

        try {
            Cursor cursorOrdemItens = conexao.rawQuery(sql, parametros);

            if (cursorOrdemItens.getCount() > 0) {
                int i = 0;
                cursorOrdemItens.moveToFirst();
                do {
                    listaOrdemItem.add(i, new OrdemServicoItem());
                    listaOrdemItem.get(i).CD_OSITEMMV = cursorOrdemItens.getInt(cursorOrdemItens.getColumnIndex("CD_OSITEMMV"));
                    listaOrdemItem.get(i).CD_OSMV = cursorOrdemItens.getInt(cursorOrdemItens.getColumnIndex("CD_OSMV"));
                    listaOrdemItem.get(i).QT_PRODUTOS = Funcoes.StrToBigDecimal(cursorOrdemItens.getString(cursorOrdemItens.getColumnIndex("QT_PRODUTOS")));
                    listaOrdemItem.get(i).CD_PRODUTO = cursorOrdemItens.getString(cursorOrdemItens.getColumnIndex("CD_PRODUTO"));
                    listaOrdemItem.get(i).CD_PRODUTOMV = cursorOrdemItens.getInt(cursorOrdemItens.getColumnIndex("CD_PRODUTOMV"));
                    i = i + 1;
                } while (cursorOrdemItens.moveToNext());
            }
            cursorOrdemItens.close();
        } finally {
            conexao.close();
            dbHelper.close();
        }

        return listaOrdemItem;
    }

}
