/*
 * Supplies the model layer's user-facing messages for editing, deleting, saving, listing, named
 * queries and sequence lookups, each keyed by a five-character numeric string. The constructor
 * fills the table held by the inherited contents field.
 */
package br.com.evvedex.generic.modelo.properties;

import br.com.evvedex.util.properties.UIMessageBundle;

public class UIMessageBundleMOD extends UIMessageBundle {


	/**
	 * Every text begins with a space, and the keys are strings, so codes such as 02530 keep their
	 * leading zero.
	 */
	public UIMessageBundleMOD() {
		// Each row pairs a five-digit code with its text, and {0} marks the one positional
		// argument.
		contents = new Object[][] { { "02530", " Editando" },
				{ "02531", " Item excluído" },
				{ "02532", " Alterações gravadas com sucesso!" },
				{ "02535", " Itens excluídos" },
				{ "34008", " Não foi possível localizar item." },
				{ "34009", " Erro ao buscar itens." },
				{ "34010", " Listagem atualizada" },
				{ "34011", " Erro ao executar query nomeada" },
				{ "34012", " Listagem limitada a {0} registros" },
				{ "34013", " Erro ao recuperar próximo valor da sequence {0}" },
		{ "35003", " Não foi possível gravar alterações." },{ "35004", " Não foi possível excluir." },
		{ "35006", " Não excluiu: nenhum item informado" }};
	}
}
